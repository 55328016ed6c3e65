/*
 * Static entry point to the native Jaltenix API: each operation is a native method taking profile,
 * contact or group identifiers as strings, and the event getters return strings. The class cannot
 * be instantiated. Its static initializer touches Seq first and then runs _init, and the proxy
 * classes call touch so that this initializer has run before they use native code.
 */
package jaltenix;

import go.Seq;

public abstract class Jaltenix {
    private Jaltenix() {} // uninstantiable
    
    // touch is called from other bound packages to initialize this package
    public static void touch() {}
    
    private static native void _init();
    
    public static native void acceptContact(String profile, String contact);
    
    public static native void blockContact(String profile, String contact);
    
    public static native String contactEvents();
    
    public static native void createGroup(String profile, String server, String groupInvite);
    
    /**
     * Jaltenix Controller API
     */
    public static native void createProfile(String nick, String pass);
    
    public static native void deleteProfile(String onion, String pass);
    
    public static native String getAppBusEvent();
    
    /**
     * index is a long, matching the long mIdx taken by updateMessageFlags.
     */
    public static native String getMessage(String profile, String contact, long index);
    
    public static native String getMessagesByContentHash(String profile, String contact, String contenthash);
    
    public static native void importBundle(String profile, String bundle);
    
    public static native void leaveConversation(String profile, String contact);
    
    public static native void leaveGroup(String profile, String gid);
    
    public static native void loadProfiles(String pass);
    
    public static native void reconnectJaltenixForeground();
    
    public static native void rejectInvite(String profileOnion, String handle);
    
    public static native void resetTor();
    
    public static native void sendAppEvent(String e);
    
    public static native void sendInvitation(String profile, String contact, String target);
    
    public static native void sendMessage(String profile, String contact, String message);
    
    public static native void sendProfileEvent(String onion, String eventJson);
    
    public static native void setGroupAttribute(String profile, String groupid, String key, String val);
    
    public static native void shutdownJaltenix();
    
    /**
     * The only method in this class that returns a long; what the value means is set on the native
     * side.
     */
    public static native long startJaltenix(String data_dir, String tor_path);
    
    public static native void updateMessageFlags(String profile, String handle, long mIdx, long newFlags);
    
    static {
        // Seq is touched first so its setup has run before _init enters native code.
        Seq.touch();
        _init();
    }
}
