package app.dalnodor.fakechat.splashexit.Globals;

/**
 * Values shared across screens. Nothing sets IconImageUrl; VideoPage reads it only behind its
 * title check.
 */
public class Globals {
    public static String IconImageUrl;
}
