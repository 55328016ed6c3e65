/*
 * Starts the runtime, creates a profile, prints app events until one mentions NewPeer, then shuts
 * down.
 */
package example;

import static jaltenix.Jaltenix.*;

public class Example {
    public static void main(String[] args) {
        startJaltenix("target/example", "stubs/tor");
        createProfile("alice", "secret");
        for (String e = ""; !e.contains("NewPeer"); System.out.println(e)) e = getAppBusEvent();
        shutdownJaltenix();
    }
}
