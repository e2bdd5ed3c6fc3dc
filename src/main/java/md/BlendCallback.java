package md;

/**
 * Told when a touch on a blend layer starts and when it ends.
 */
public interface BlendCallback {
    /**
     * Heard on the first finger down; onBlendEnd on the last finger up.
     */
    void onBlendStart();
    void onBlendEnd();
}
