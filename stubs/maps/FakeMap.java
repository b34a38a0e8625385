/*
 * STAND-IN for Google Play services' map renderer (an outside thing; not part of the app).
 *
 * play-services-maps is the real library, but without Play services nothing ever builds the map behind a MapView
 * or SupportMapFragment. This is that missing piece: a recording IGoogleMapDelegate (a dynamic proxy) under a real
 * com.google.android.gms.maps.GoogleMap. It keeps the markers, camera, style, map type and settings it is given,
 * and a test can fire the map's click and marker-click listeners. ShadowMapView / ShadowSupportMapFragment hand
 * it to onMapReady and put a MapRenderView (which draws the markers) in the map's place. CameraUpdateFactory and
 * BitmapDescriptorFactory get recording delegates too (install()).
 *
 * The marker delegate's method names are those of play-services-maps 19.0.0 (pom property maps.version).
 */
package maps;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public final class FakeMap {

    /** One marker on the map, as the app gave it and later changed it. */
    public static final class FakeMarker {
        public LatLng position;
        public String title, snippet;
        /** The icon's source, e.g. "resource:2131230890", "default", "bitmap" (null = none given). */
        public String icon;
        public boolean visible, draggable, infoWindowShown;
        public Object tag;
        final zzah delegate;

        FakeMarker(MarkerOptions o) {
            position = o.getPosition();
            title = o.getTitle();
            snippet = o.getSnippet();
            icon = describe(o.getIcon());
            visible = o.isVisible();
            draggable = o.isDraggable();
            delegate = (zzah) Proxy.newProxyInstance(zzah.class.getClassLoader(), new Class<?>[]{zzah.class},
                    (p, m, a) -> {
                        Object r = marker(p, m, a);
                        if (owner != null) owner.changed();
                        return r;
                    });
        }

        /** Marker's calls, by the delegate method each public Marker method uses. */
        private Object marker(Object proxy, Method m, Object[] a) {
            switch (m.getName()) {
                case "zzj": return position;
                case "zzw": position = (LatLng) a[0]; return null;
                case "zzm": return title;
                case "zzA": title = (String) a[0]; return null;
                case "zzl": return snippet;
                case "zzy": snippet = (String) a[0]; return null;
                case "zzk": return "m" + System.identityHashCode(this);
                case "zzI": return visible;
                case "zzB": visible = (Boolean) a[0]; return null;
                case "zzF": return draggable;
                case "zzr": draggable = (Boolean) a[0]; return null;
                case "zzH": return infoWindowShown;
                case "zzD": infoWindowShown = true; return null;
                case "zzn": infoWindowShown = false; return null;
                case "zzi": return ObjectWrapper.wrap(tag);
                case "zzz": tag = ObjectWrapper.unwrap((IObjectWrapper) a[0]); return null;
                case "zzt": icon = describeWrapper((IObjectWrapper) a[0]); return null;
                case "zzo": owner.markers.remove(this); return null;
                case "zzE": return a[0] == proxy;
                case "zzg": return System.identityHashCode(this);
                default: return defaultValue(m);
            }
        }

        FakeMap owner;

        @Override
        public String toString() {
            return "marker " + title + " at " + position + (snippet != null ? " (" + snippet + ")" : "");
        }
    }

    private static final List<FakeMap> ALL = new ArrayList<>();

    final List<FakeMarker> markers = new ArrayList<>();
    private final Map<String, Object> listeners = new HashMap<>();
    private final Map<String, Object> settings = new HashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private String style;
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private final GoogleMap googleMap;
    private final List<Runnable> changeListeners = new ArrayList<>();

    public FakeMap() {
        install();
        IGoogleMapDelegate d = (IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (p, m, a) -> {
                    Object r = map(p, m, a);
                    changed();
                    return r;
                });
        googleMap = new GoogleMap(d);
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** Every map made since the last reset(), oldest first. */
    public static List<FakeMap> all() {
        synchronized (ALL) {
            return new ArrayList<>(ALL);
        }
    }

    /** The map made last, or null. */
    public static FakeMap last() {
        synchronized (ALL) {
            return ALL.isEmpty() ? null : ALL.get(ALL.size() - 1);
        }
    }

    public static void reset() {
        synchronized (ALL) {
            ALL.clear();
        }
    }

    /** Gives CameraUpdateFactory and BitmapDescriptorFactory recording delegates (as MapsInitializer would). */
    public static void install() {
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(
                ICameraUpdateFactoryDelegate.class.getClassLoader(),
                new Class<?>[]{ICameraUpdateFactoryDelegate.class}, FakeMap::cameraUpdate));
        BitmapDescriptorFactory.zza((zzi) Proxy.newProxyInstance(zzi.class.getClassLoader(),
                new Class<?>[]{zzi.class}, FakeMap::bitmapDescriptor));
    }

    /** Runs the action after each call the app makes on the map or its markers (MapRenderView redraws). */
    public void onChange(Runnable action) {
        changeListeners.add(action);
    }

    void changed() {
        for (Runnable r : changeListeners) r.run();
    }

    // ------------------------------------------------------------------ what tests read and do

    /** The real GoogleMap over this recording delegate. */
    public GoogleMap googleMap() { return googleMap; }

    public List<FakeMarker> markers() { return new ArrayList<>(markers); }

    public CameraPosition camera() { return camera; }

    /** The style JSON given with setMapStyle, or null. */
    public String style() { return style; }

    public int mapType() { return mapType; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    /** A UI setting the app set, by its setter's name without "set", e.g. "ZoomControlsEnabled"; null if unset. */
    public Object uiSetting(String name) { return settings.get(name); }

    /** The first marker with this title, or null. */
    public FakeMarker marker(String title) {
        for (FakeMarker m : markers) if (title.equals(m.title)) return m;
        return null;
    }

    /** A tap on the map at this point: the map's click listener gets it. Returns false if none is set. */
    public boolean clickMap(LatLng point) {
        Object l = listeners.get("setOnMapClickListener");
        if (l == null) return false;
        call(l, LatLng.class, point);
        return true;
    }

    /**
     * A tap on a marker: the marker-click listener gets it; when there is none or it returns false, the map does
     * its default (centres on the marker and shows its info window). Returns the listener's answer.
     */
    public boolean clickMarker(FakeMarker marker) {
        Object l = listeners.get("setOnMarkerClickListener");
        boolean consumed = l != null && Boolean.TRUE.equals(call(l, zzah.class, marker.delegate));
        if (!consumed) {
            marker.infoWindowShown = true;
            camera = new CameraPosition(marker.position, camera.zoom, camera.tilt, camera.bearing);
            changed();
        }
        return consumed;
    }

    /** A tap on a marker's info window: the info-window click listener gets it. Returns false if none is set. */
    public boolean clickInfoWindow(FakeMarker marker) {
        Object l = listeners.get("setOnInfoWindowClickListener");
        if (l == null) return false;
        call(l, zzah.class, marker.delegate);
        return true;
    }

    // ------------------------------------------------------------------ the delegates

    private Object map(Object proxy, Method m, Object[] a) {
        String n = m.getName();
        switch (n) {
            case "addMarker": {
                FakeMarker fm = new FakeMarker((MarkerOptions) a[0]);
                fm.owner = this;
                markers.add(fm);
                return fm.delegate;
            }
            case "clear": markers.clear(); return null;
            // The camera jumps to its new position at once, and any cancelable callback the app
            // passes is never called, whereas the real map animates and then calls onFinish or
            // onCancel.
            case "moveCamera": case "animateCamera": case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback": {
                Object u = ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                if (u instanceof CameraChange) camera = ((CameraChange) u).op.apply(camera);
                return null;
            }
            case "getCameraPosition": return camera;
            case "setMapStyle": {
                // The style is kept and true is always returned without parsing the JSON, where
                // the real map returns false for a style it cannot parse.
                style = a[0] == null ? null : styleJson((MapStyleOptions) a[0]);
                return true;
            }
            case "setMapType": mapType = (Integer) a[0]; return null;
            case "getMapType": return mapType;
            // No location permission is checked here, while the real GoogleMap throws
            // SecurityException when the app lacks it.
            case "setMyLocationEnabled": myLocationEnabled = (Boolean) a[0]; return null;
            case "isMyLocationEnabled": return myLocationEnabled;
            // These zoom limits are fixed, and no camera update is clamped to them; on the real
            // map the maximum can vary with map type and location, and zoom is kept within the
            // limits.
            case "getMaxZoomLevel": return 21f;
            case "getMinZoomLevel": return 2f;
            // A UI setting the app never set answers false here, while on the real map most of
            // them, such as zoom and scroll gestures, start enabled.
            case "getUiSettings": return proxyOf(m.getReturnType(), settings);
            case "equals": return proxy == a[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return "FakeMap delegate";
            default:
                if (n.startsWith("setOn") && a != null && a.length == 1) {
                    listeners.put(n, a[0]);
                    return null;
                }
                // Any other call, such as adding a polyline, circle or polygon, records nothing
                // and answers zero, false, null or an empty recording proxy, so those shapes never
                // appear, unlike on the real map.
                return defaultValue(m);
        }
    }

    /** Camera updates are kept as operations on the current camera position. */
    static final class CameraChange {
        final UnaryOperator<CameraPosition> op;

        CameraChange(UnaryOperator<CameraPosition> op) {
            this.op = op;
        }
    }

    private static Object cameraUpdate(Object proxy, Method m, Object[] a) {
        UnaryOperator<CameraPosition> op;
        switch (m.getName()) {
            case "newCameraPosition": { CameraPosition p = (CameraPosition) a[0]; op = c -> p; break; }
            case "newLatLng": { LatLng t = (LatLng) a[0]; op = c -> new CameraPosition(t, c.zoom, c.tilt, c.bearing); break; }
            case "newLatLngZoom": {
                LatLng t = (LatLng) a[0];
                float z = (Float) a[1];
                op = c -> new CameraPosition(t, z, c.tilt, c.bearing);
                break;
            }
            // Only the bounds' centre is used and the current zoom is kept; padding and size are
            // ignored, where the real update picks the zoom that fits the bounds into the view.
            case "newLatLngBounds": case "newLatLngBoundsWithSize": {
                LatLng t = ((LatLngBounds) a[0]).getCenter();
                op = c -> new CameraPosition(t, c.zoom, c.tilt, c.bearing);
                break;
            }
            case "zoomIn": op = c -> new CameraPosition(c.target, c.zoom + 1, c.tilt, c.bearing); break;
            case "zoomOut": op = c -> new CameraPosition(c.target, c.zoom - 1, c.tilt, c.bearing); break;
            case "zoomTo": { float z = (Float) a[0]; op = c -> new CameraPosition(c.target, z, c.tilt, c.bearing); break; }
            // The focus point of zoomByWithFocus is ignored, so the target stays put, unlike the
            // real map, which keeps the focus point fixed on screen.
            case "zoomBy": case "zoomByWithFocus": {
                float z = (Float) a[0];
                op = c -> new CameraPosition(c.target, c.zoom + z, c.tilt, c.bearing);
                break;
            }
            // The camera is left unchanged, while the real scrollBy moves it by the given pixels.
            case "scrollBy": op = c -> c; break;
            default: return defaultValue(m);
        }
        return ObjectWrapper.wrap(new CameraChange(op));
    }

    /** BitmapDescriptorFactory's calls (defaultMarker, fromResource, ...) by the delegate method each uses. */
    private static Object bitmapDescriptor(Object proxy, Method m, Object[] a) {
        switch (m.getName()) {
            case "zzd": return ObjectWrapper.wrap("default");
            case "zze": return ObjectWrapper.wrap("default:" + a[0]);
            case "zzf": return ObjectWrapper.wrap("asset:" + a[0]);
            case "zzg": return ObjectWrapper.wrap("bitmap");
            case "zzh": return ObjectWrapper.wrap("file:" + a[0]);
            case "zzi": return ObjectWrapper.wrap("path:" + a[0]);
            case "zzj": return ObjectWrapper.wrap("pin");
            case "zzk": return ObjectWrapper.wrap("resource:" + a[0]);
            default: return defaultValue(m);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** A proxy of a delegate interface that keeps its setX(value) calls in the map and answers isX/getX from it. */
    private static Object proxyOf(Class<?> type, Map<String, Object> values) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            String n = m.getName();
            if (n.startsWith("set") && a != null && a.length == 1) {
                values.put(n.substring(3), a[0]);
                return null;
            }
            for (String prefix : new String[]{"is", "get"}) {
                if (n.startsWith(prefix) && values.containsKey(n.substring(prefix.length()))) {
                    return values.get(n.substring(prefix.length()));
                }
            }
            return defaultValue(m);
        });
    }

    private static Object call(Object listener, Class<?> argType, Object arg) {
        List<Class<?>> types = new ArrayList<>();
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) types.add(i);
        }
        for (Class<?> i : types) {
            for (Method m : i.getMethods()) {
                if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == argType) {
                    try {
                        return m.invoke(listener, arg);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        Throwable c = e.getCause();
                        if (c instanceof RuntimeException) throw (RuntimeException) c;
                        if (c instanceof Error) throw (Error) c;
                        throw new IllegalStateException(c);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalStateException("no listener method taking " + argType + " in " + listener.getClass());
    }

    static Object defaultValue(Method m) {
        Class<?> r = m.getReturnType();
        if (r == boolean.class) return false;
        if (r == int.class) return 0;
        if (r == long.class) return 0L;
        if (r == float.class) return 0f;
        if (r == double.class) return 0d;
        if (r.isInterface() && IInterface.class.isAssignableFrom(r) && r != IObjectWrapper.class) {
            return proxyOf(r, new HashMap<>());
        }
        return null;
    }

    static String describe(BitmapDescriptor d) {
        if (d == null) return null;
        for (Method m : BitmapDescriptor.class.getMethods()) {
            if (m.getParameterCount() == 0 && m.getReturnType() == IObjectWrapper.class) {
                try {
                    return describeWrapper((IObjectWrapper) m.invoke(d));
                } catch (ReflectiveOperationException e) {
                    return "?";
                }
            }
        }
        return "?";
    }

    static String describeWrapper(IObjectWrapper w) {
        Object o = w == null ? null : ObjectWrapper.unwrap(w);
        return o == null ? null : o.toString();
    }

    private static String styleJson(MapStyleOptions o) {
        for (Field f : MapStyleOptions.class.getDeclaredFields()) {
            if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
                try {
                    f.setAccessible(true);
                    return (String) f.get(o);
                } catch (ReflectiveOperationException e) {
                    return "?";
                }
            }
        }
        return "?";
    }
}
