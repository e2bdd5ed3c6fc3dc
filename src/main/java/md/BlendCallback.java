package md;

/**
 * Told when the user starts and stops touching a blend layer.
 */
public interface BlendCallback {
    void onBlendStart();

    void onBlendEnd();
}
