package tv.fun.children.util;

/**
 * 工具集
 */
public final class ArrayUtils {
    /**
     * A zero-length array has no elements to change, so one shared instance can serve every
     * caller.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Returns the length of the specified array, or <code>0</code> if the array is <code>null</code>.
     *
     * @param array  the array to retrieve the length from, may be null
     * @return The length of the array, or <code>0</code> if the array is
     *         <code>null</code>
     */
    public static <T> int lengthOf(T[] array) {
        return array == null ? 0 : array.length;
    }
}
