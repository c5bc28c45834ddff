package kotlin;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Version implements Comparable<Version> {
    public static final Companion Companion = new Companion(null);
    public static final Version CURRENT = new Version(1, 4, 10);
    private final int code;
    private final int major;
    private final int minor;
    private final int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.code = pack(major, minor, patch);
    }

    // Packs the three components (each 0..255) into one comparable int
    private final int pack(int major, int minor, int patch) {
        boolean inRange = false;
        if (major >= 0 && 255 >= major) {
            if (minor >= 0 && 255 >= minor) {
                if (patch >= 0 && 255 >= patch) {
                    inRange = true;
                }
            }
        }
        if (inRange) {
            return (major << 16) + (minor << 8) + patch;
        }
        throw new IllegalArgumentException(("Version components are out of range: " + major + '.' + minor + '.' + patch).toString());
    }

    public int compareTo(Version other) {
        Intrinsics.checkNotNullParameter(other, "other");
        return this.code - other.code;
    }

    public boolean equals(Object obj) {
        Version version = obj instanceof Version ? (Version) obj : null;
        return version != null && this.code == version.code;
    }

    public int hashCode() {
        return this.code;
    }

    public String toString() {
        return this.major + "." + this.minor + "." + this.patch;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
