/*
 * STAND-IN for Google Play services' map renderer (an outside thing; not part of the app): a plain View that
 * draws what a FakeMap holds (a grid centred on the camera, and each visible marker as a pin with its title), put
 * in place of the "needs Google Play services" notice inside a MapView or SupportMapFragment, so that screenshots
 * show the map's markers. Positions are projected with Web Mercator at the camera's zoom (256 dp tiles).
 */
package maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapRenderView extends View {

    private final FakeMap map;
    private final Paint grid = new Paint();
    private final Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapRenderView(Context context, FakeMap map) {
        super(context);
        this.map = map;
        grid.setColor(Color.rgb(220, 215, 200));
        grid.setStrokeWidth(1);
        pin.setColor(Color.rgb(219, 68, 55));
        text.setColor(Color.rgb(40, 40, 40));
        text.setTextSize(12 * context.getResources().getDisplayMetrics().density);
        text.setTextAlign(Paint.Align.CENTER);
        map.onChange(this::postInvalidate);
    }

    public FakeMap map() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(242, 239, 233));
        float d = getResources().getDisplayMetrics().density;
        float step = 64 * d;
        for (float x = (getWidth() / 2f) % step; x < getWidth(); x += step) canvas.drawLine(x, 0, x, getHeight(), grid);
        for (float y = (getHeight() / 2f) % step; y < getHeight(); y += step) canvas.drawLine(0, y, getWidth(), y, grid);
        CameraPosition c = map.camera();
        double scale = 256 * d * Math.pow(2, c.zoom);
        double cx = worldX(c.target) * scale, cy = worldY(c.target) * scale;
        // Only the grid and red pins with titles are drawn: tiles, map type, style, tilt, bearing,
        // info windows and custom marker icons are ignored, though the real renderer shows them.
        for (FakeMap.FakeMarker m : map.markers()) {
            if (!m.visible || m.position == null) continue;
            float x = (float) (worldX(m.position) * scale - cx + getWidth() / 2.0);
            float y = (float) (worldY(m.position) * scale - cy + getHeight() / 2.0);
            Path p = new Path();
            p.moveTo(x, y);
            p.lineTo(x - 7 * d, y - 14 * d);
            p.lineTo(x + 7 * d, y - 14 * d);
            p.close();
            canvas.drawPath(p, pin);
            canvas.drawCircle(x, y - 16 * d, 8 * d, pin);
            if (m.title != null) canvas.drawText(m.title, x, y - 28 * d, text);
        }
    }

    private static double worldX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double worldY(LatLng p) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
