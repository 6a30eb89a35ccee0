package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's native library loader (not the real library): the stand-in player
 * loads no native code, so nothing calls it.
 */
public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
