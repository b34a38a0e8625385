/*
 * Writes values into an Android Parcel as tagged fields, each starting with a header int that
 * packs a 16-bit id with either its byte size or the 0xFFFF marker meaning the size follows in the
 * next int. Fixed-size values go straight through writeHeader with a known size of 4 or 8.
 * Strings, bundles, binders, arrays, lists and nested Parcelables are wrapped in beginVariableData
 * and finishVariableData, which write a placeholder and later seek back to patch it with the
 * measured length. Null objects produce either a size-0 header or no bytes, as writeNull chooses.
 * Begin and finish calls must pair up in nested order, each finish getting the position its own
 * begin returned.
 */
package com.google.android.gms.common.internal.q;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 用于创建与 Parcelable 类一起使用的类文件的帮助程序。
 */
public class SafeParcelWriter {

    /**
     * 开始写入未知类型的数据。
     *
     * @param parcel 要写入的 {@link Parcel}。
     * @return 一个标头位置，应该将其传递给 {@link #finishObjectHeader(Parcel, int)}。
     */
    public static int beginObjectHeader(@NonNull Parcel parcel) {
        // The returned position is just past the size placeholder; pass it to finishObjectHeader after writing the
        // content.
        return beginVariableData(parcel, 20293);
    }

    /**
     * 结束未知类型数据的写入。
     *
     * @param parcel 要写入的 {@link Parcel}。
     * @param headerPosition 头部位置，由 {@link #beginObjectHeader(Parcel)} 方法返回。
     */
    public static void finishObjectHeader(@NonNull Parcel parcel, int headerPosition) {
        // Must get the position from beginObjectHeader, and only after all of the field's content
        // is written.
        finishVariableData(parcel, headerPosition);
    }

    /**
     * 写入 {@link Boolean} 值。
     *
     * @param parcel 要写入的 {@link Parcel}。
     * @param id 域ID (1...65535)。
     * @param value 布尔值。
     */
    public static void writeBoolean(@NonNull Parcel parcel, int id, boolean value) {
        // A boolean takes a full 4-byte int, written as 1 or 0.
        writeHeader(parcel, id, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    /**
     * 写入 {@link Bundle}。
     *
     * @param parcel 要写入的 {@link Parcel}。
     * @param id 域ID (1...65535)。
     * @param bundle {@link Bundle}。
     * @param writeNull 当 {@link Bundle} 为空时，此值设置写入是否要输出空的 {@link Bundle} 数据或完全不输出任何数据。
     */
    public static void writeBundle(@NonNull Parcel parcel, int id, @NonNull Bundle bundle, boolean writeNull) {
        // A null value writes either a header with size 0 and no payload, or nothing at all.
        if (bundle == null) {
            // With writeNull true the header is just the id with a zero size field, for example id
            // 5 gives 0x00000005; with false the id never appears, so a reader sees the field as
            // absent.
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        // The bundle's size is not known ahead, so a placeholder header is written and patched
        // afterward.
        int headerPosition = beginVariableData(parcel, id);
        // Parcel.writeBundle lays the bundle out after the placeholder, and finishVariableData
        // then stores how many bytes it took.
        parcel.writeBundle(bundle);
        finishVariableData(parcel, headerPosition);
    }

    /**
     * 写入单字节值。
     *
     * @param parcel 要写入的 {@link Parcel}。
     * @param id 域ID (1...65535)。
     * @param value 一个单字节值。
     */
    public static void writeByte(@NonNull Parcel parcel, int id, byte value) {
        writeHeader(parcel, id, 4);
        // The byte is widened to an int and takes 4 bytes; -1 is written as 0xFFFFFFFF.
        parcel.writeInt(value);
    }

    /**
     * 写入 double 值。
     *
     * @param parcel 要写入的 {@link Parcel}。
     * @param id 域ID (1...65535)。
     * @param value 一个 double 值。
     */
    public static void writeDouble(@NonNull Parcel parcel, int id, double value) {
        // Fixed 8-byte size, so the short header form is always used.
        writeHeader(parcel, id, 8);
        parcel.writeDouble(value);
    }

    /**
     * 写入浮点值。
     *
     * @param parcel 要写入的 {@link Parcel}。
     * @param id 域ID (1...65535)。
     * @param value 浮点值。
     */
    public static void writeFloat(@NonNull Parcel parcel, int id, float value) {
        // Uses the same 4-byte short header as writeInt; only the payload encoding differs.
        writeHeader(parcel, id, 4);
        parcel.writeFloat(value);
    }

    /**
     * 写入 {@link Float} 值。
     *
     * @param parcel 要写入的 {@link Parcel}。
     * @param id 域ID (1...65535)。
     * @param value {@link Float}。
     * @param writeNull 当值为空时，此值设置写入要输出空的预期数据或完全不输出任何数据。
     */
    public static void writeFloatObject(@NonNull Parcel parcel, int id, @NonNull Float value, boolean writeNull) {
        // Null handling matches writeBundle: a size-0 header or nothing.
        if (value == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        writeHeader(parcel, id, 4);
        // Unboxing happens only after the null check, so floatValue is never called on null.
        parcel.writeFloat(value.floatValue());
    }

    /**
     * 写入 {@link IBinder}。
     *
     * @param parcel 要写入的 {@link Parcel}。
     * @param id 域ID (1...65535)。
     * @param iBinder {@link IBinder}。
     * @param writeNull 当 {@link IBinder} 为空时，此值设置写入是否要输出 {@code null} 或完全不输出任何数据。
     */
    public static void writeIBinder(@NonNull Parcel parcel, int id, @NonNull IBinder iBinder, boolean writeNull) {
        // A null binder is handled like a null Bundle.
        if (iBinder == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        // The binder goes through the variable-size path, so its header records however many bytes
        // writeStrongBinder produced.
        int headerPosition = beginVariableData(parcel, id);
        parcel.writeStrongBinder(iBinder);
        finishVariableData(parcel, headerPosition);
    }

    /**
     * 写入整数值。
     *
     * @param parcel 要写入的 {@link Parcel}。
     * @param id 域ID (1...65535)。
     * @param value 整数值。
     */
    public static void writeInt(@NonNull Parcel parcel, int id, int value) {
        // Example: id 2 with value 7 writes 0x00040002 then 7, eight bytes in total.
        writeHeader(parcel, id, 4);
        parcel.writeInt(value);
    }

    /**
     * 写入整数数组。
     *
     * @param parcel 要写入的 {@link Parcel}。
     * @param id 域ID (1...65535)。
     * @param iArr {@code int[]}。
     * @param writeNull 当数组为空时，此值设置写入是否要输出空数组或完全不输出任何数据。
     */
    public static void writeIntArray(@NonNull Parcel parcel, int id, @NonNull int[] iArr, boolean writeNull) {
        if (iArr == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        // For a 3-element array writeIntArray emits the length plus three ints, so the patched
        // size is 16.
        int headerPosition = beginVariableData(parcel, id);
        // writeIntArray writes its own length prefix inside the sized payload.
        parcel.writeIntArray(iArr);
        finishVariableData(parcel, headerPosition);
    }

    /**
     * 写入长整数值。
     *
     * @param parcel 要写入的 {@link Parcel}。
     * @param id 域ID (1...65535)。
     * @param value 长整数值。
     */
    public static void writeLong(@NonNull Parcel parcel, int id, long value) {
        // Short header with size 8, for example id 7 gives 0x00080007, followed by the 8-byte
        // long.
        writeHeader(parcel, id, 8);
        parcel.writeLong(value);
    }

    /**
     * 写入 {@link Parcelable}。
     *
     * @param parcel 要写入的 {@link Parcel}。
     * @param id 域ID (1...65535)。
     * @param parcelable {@link Parcelable}。
     * @param parcelableFlags 此值是 {@link Parcelable} 的 {@code parcelableFlags}。
     * @param writeNull 当 {@link Parcelable} 为空时，此值设置写入是否要输出 {@code null} 或完全不输出任何数据。
     */
    public static void writeParcelable(@NonNull Parcel parcel, int id, @NonNull Parcelable parcelable, int parcelableFlags, boolean writeNull) {
        // Null handling matches the other object writers; parcelableFlags is passed unchanged to
        // writeToParcel and is not itself written.
        if (parcelable == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        int headerPosition = beginVariableData(parcel, id);
        // The Parcelable writes directly into the parcel, so its size is known only afterward.
        parcelable.writeToParcel(parcel, parcelableFlags);
        finishVariableData(parcel, headerPosition);
    }

    /**
     * 写入字符串。
     *
     * @param parcel 一个{@link Parcel}。
     * @param id 域ID (1...65535)。
     * @param str 字符串。
     * @param writeNull 当字符串为空时，此值设置写入是否要输出 {@code null} 或完全不输出任何数据。
     */
    public static void writeString(@NonNull Parcel parcel, int id, @NonNull String str, boolean writeNull) {
        if (str == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        int headerPosition = beginVariableData(parcel, id);
        // Parcel.writeString stores its own length prefix and characters, so the patched size
        // covers both.
        parcel.writeString(str);
        finishVariableData(parcel, headerPosition);
    }

    /**
     * 将字符串列表写入 Parcel。
     *
     * @param parcel 要写入的 {@link Parcel}。
     * @param id 域ID (1...65535)。
     * @param list {@code List<String>}。
     * @param writeNull 当列表为空时，此值设置写入是否要输出空列表或完全不输出任何数据。
     */
    public static void writeStringList(@NonNull Parcel parcel, int id, @NonNull List<String> list, boolean writeNull) {
        if (list == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        int headerPosition = beginVariableData(parcel, id);
        // writeStringList writes the element count followed by each string, all inside the
        // measured payload.
        parcel.writeStringList(list);
        finishVariableData(parcel, headerPosition);
    }

    /**
     * 写入 {@link Parcelable} 实例类型的数组。
     *
     * @param parcel 要写入的 {@link Parcel}。
     * @param id 域ID (1...65535)。
     * @param parcelableArr Parcelable 数组，其可能为空。
     * @param parcelableFlags 将写入每个 Parcelable 元素的 {@code parcelableFlags} 字段。
     * @param writeNull 当数组为空时，此值设置写入是否要输出空数组或完全不输出任何数据。
     */
    public static <T extends Parcelable> void writeTypedArray(@NonNull Parcel parcel, int id, @NonNull T[] parcelableArr, int parcelableFlags, boolean writeNull) {
        // A null array is treated as a whole, giving a size-0 header or nothing; null elements
        // inside a non-null array are handled separately below.
        if (parcelableArr == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        // Everything from the count through the last element sits inside this one variable-size
        // field.
        int headerPosition = beginVariableData(parcel, id);
        int length = parcelableArr.length;
        // The count comes first, then each entry: 0 for null, otherwise its byte size and data.
        parcel.writeInt(length);
        for (int index = 0; index < length; index++) {
            T element = parcelableArr[index];
            // A null slot takes exactly one int of 0 and no data, so the array length and element
            // order are preserved for the reader.
            if (element == null) {
                parcel.writeInt(0);
            } else {
                // Non-null elements are written as a size int followed by the element's own bytes.
                writeTypedItemWithSize(parcel, element, parcelableFlags);
            }
        }
        // For a two-element array with one null and one 12-byte element, the patched size is 4 + 4
        // + 4 + 12 = 24.
        finishVariableData(parcel, headerPosition);
    }

    /**
     * 写入 {@link Parcelable} 实例列表。
     *
     * @param parcel 要写入的 {@link Parcel}。
     * @param id 域ID (1...65535)。
     * @param list {@code Parcelable} 实例列表。
     * @param writeNull 当列表为空时，此值设置写入是否要输出空列表或完全不输出任何数据。
     */
    public static <T extends Parcelable> void writeTypedList(@NonNull Parcel parcel, int id, @NonNull List<T> list, boolean writeNull) {
        // Same null rule as the other object writers.
        if (list == null) {
            if (writeNull) {
                writeHeader(parcel, id, 0);
                return;
            }
            return;
        }
        int headerPosition = beginVariableData(parcel, id);
        // Elements are read by index in order; an empty list writes just the count 0.
        int size = list.size();
        parcel.writeInt(size);
        for (int index = 0; index < size; index++) {
            T element = list.get(index);
            if (element == null) {
                parcel.writeInt(0);
            } else {
                // List elements always get flags 0, unlike writeTypedArray, which passes parcelableFlags
                // through.
                writeTypedItemWithSize(parcel, element, 0);
            }
        }
        // Patches the size over the count and all elements, the same layout as writeTypedArray.
        finishVariableData(parcel, headerPosition);
    }

    // writes a header with a size placeholder and returns the position right after it
    private static int beginVariableData(Parcel parcel, int id) {
        // -65536 is 0xFFFF0000; the all-ones upper half means the size follows in the next int.
        // For example, id 3 becomes 0xFFFF0003. Ids must fit in 16 bits.
        parcel.writeInt(id | -65536);
        // This 0 stays in the stream as the size if finishVariableData is never called for this
        // position.
        parcel.writeInt(0);
        // Points at the payload start; finishVariableData finds the placeholder 4 bytes before it.
        return parcel.dataPosition();
    }

    // sizes from 65535 up get their own int, smaller ones share the int with the id
    private static void writeHeader(Parcel parcel, int id, int size) {
        // A size of 65535 or more would clash with the 0xFFFF marker, so it takes the long form.
        if (size >= 65535) {
            // For id 4 and size 70000 this writes 0xFFFF0004 and then 70000, the same layout
            // beginVariableData produces.
            parcel.writeInt(id | -65536);
            parcel.writeInt(size);
            // Returning here keeps the short-form header below from being written too; that form
            // needs the id below 65536, or its upper bits would spill into the size half.
            return;
        }
        // Short form puts the size in the upper 16 bits and the id in the lower; size 4 with id 2
        // gives 0x00040002.
        parcel.writeInt(size << 16 | id);
    }

    // writes a non-null marker in place of the element size, then patches the size in
    private static <T extends Parcelable> void writeTypedItemWithSize(Parcel parcel, T element, int flags) {
        // Remembers where the element's size int goes.
        int dataPosition = parcel.dataPosition();
        // The 1 is only a temporary value in the size slot; it is overwritten below once the
        // element's length is known.
        parcel.writeInt(1);
        // Start of the element's own bytes; the size measured from here excludes the size int
        // itself.
        int dataPosition2 = parcel.dataPosition();
        element.writeToParcel(parcel, flags);
        int dataPosition3 = parcel.dataPosition();
        // Seeks back to the size slot saved at the start.
        parcel.setDataPosition(dataPosition);
        // Overwrites the marker with the element's byte count; an element writing 12 bytes leaves
        // 12.
        parcel.writeInt(dataPosition3 - dataPosition2);
        // Moves back to the end so later writes follow the element.
        parcel.setDataPosition(dataPosition3);
    }

    // fills in the size placeholder written by beginVariableData
    private static void finishVariableData(Parcel parcel, int headerPosition) {
        // Saves the end of the payload before seeking back to the placeholder.
        int dataPosition = parcel.dataPosition();
        // The placeholder sits 4 bytes before the payload. With the header at 8 and the end at 20,
        // this writes 12.
        parcel.setDataPosition(headerPosition - 4);
        // The size excludes the 8 header bytes because headerPosition already points past them.
        parcel.writeInt(dataPosition - headerPosition);
        // Moves back to the end so the next field is appended after this one.
        parcel.setDataPosition(dataPosition);
    }
}
