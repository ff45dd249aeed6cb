/*
 * An immutable pair. target is a plain Object, so readers depend on kind to know what it holds.
 */
package listeners;

/**
 * Tells a nested list who holds it: kind says what target is (3: the GalleryKeyAdapter whose
 * section shows the list).
 */
public final class SelectionListener {
    public final int kind;
    public final Object target;

    public SelectionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
