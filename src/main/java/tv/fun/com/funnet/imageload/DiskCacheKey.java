/*
 * Glide cache key that pairs a source key with a signature key, so the same source under a
 * different signature maps to a different disk entry. Equality, hashing and the digest all use
 * both keys. updateDiskCacheKey feeds the source key first and the signature second, and swapping
 * that order would change the digest and stop existing entries from being found.
 */
package tv.fun.com.funnet.imageload;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class DiskCacheKey implements Key {
    private final Key signature;
    private final Key sourceKey;

    public DiskCacheKey(Key sourceKey, Key signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    Key getSourceKey() {
        return this.sourceKey;
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof DiskCacheKey)) {
            return false;
        } else {
            DiskCacheKey other = (DiskCacheKey)o;
            return this.sourceKey.equals(other.sourceKey) && this.signature.equals(other.signature);
        }
    }

    @Override
    public int hashCode() {
        // Computed as source * 31 + signature; with hash codes 2 and 5 the result is 67.
        int result = this.sourceKey.hashCode();
        result = result * 31 + this.signature.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "DataCacheKey{sourceKey=" + this.sourceKey + ", signature=" + this.signature + '}';
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        this.sourceKey.updateDiskCacheKey(messageDigest);
        this.signature.updateDiskCacheKey(messageDigest);
    }
}
