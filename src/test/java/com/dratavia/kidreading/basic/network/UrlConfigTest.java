/*
 * Checks that a base URL added at runtime moves the services to it and is kept for the next
 * process. Config is fetched from the first stub, the second stub's URL is added, the APIs are
 * reloaded, and the paths each server saw are compared. restart then loads UrlConfigImpl again
 * through a child class loader, so its static initialisation runs anew and must rebuild the same
 * current URL and list from stored data.
 */
package com.dratavia.kidreading.basic.network;

import com.dratavia.KidReading.TestHost;
import com.dratavia.kidreading.basic.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UrlConfigTest {
    /**
     * Paths of the requests the server recorded, in arrival order.
     */
    static List<String> paths(StubServer s) {
        return s.requests().stream().map(StubServer.RequestRecord::getPath).collect(Collectors.toList());
    }

    /** A new process: UrlConfigImpl loaded afresh, its static block reading what was stored. */
    static UrlConfig restart() throws Exception {
        String name = UrlConfigImpl.class.getName();
        return (UrlConfig) new ClassLoader(UrlConfigImpl.class.getClassLoader()) {
            protected Class<?> loadClass(String n, boolean r) throws ClassNotFoundException {
                // Names that don't start with UrlConfigImpl's name go to the parent; matching
                // ones, nested classes included, are defined here from the parent's class bytes,
                // giving Class objects distinct from the loaded ones.
                if (!n.startsWith(name)) return super.loadClass(n, r);
                try {
                    byte[] b = getParent().getResourceAsStream(n.replace('.', '/') + ".class").readAllBytes();
                    return defineClass(n, b, 0, b.length);
                } catch (Exception e) {
                    // Any read or define failure is reported as the class not being found, keeping
                    // the cause.
                    throw new ClassNotFoundException(n, e);
                }
            }
        }.loadClass(name).getConstructor().newInstance();
    }

    @Test
    public void urlsPersistAndServicesMove() throws Exception {
        // Port 0 lets the second stub take any free port.
        StubServer s1 = TestHost.start(), s2 = new StubServer(0);
        ApiServiceHolder.getMainApi().fetchConfig().blockingFirst();
        UrlConfig config = BaseApplication.getContext().getUrlConfig();
        assertTrue(config.addUrl(s2.url()));
        // The services are rebuilt here so they pick up the newly added base URL.
        ApiServiceHolder.reloadApis();
        ApiServiceHolder.getMainApi().fetchConfig().blockingFirst();
        // The relative path resolves against the current base, so it lands on the second stub.
        ApiServiceHolder.getRangeDownloadApi().downloadRange("/f", "bytes=0-").blockingFirst();
        assertEquals(List.of("/api/v1/configs/android"), paths(s1));
        assertEquals(List.of("/api/v1/configs/android", "/f"), paths(s2));
        UrlConfig restarted = restart();
        // A different Class object proves the instance came from the fresh loader.
        assertNotSame(UrlConfigImpl.class, restarted.getClass());
        assertEquals(s2.url(), restarted.getCurrentUrl());
        assertEquals(config.getUrlList(), restarted.getUrlList());
        // The added URL heads the list and is the current one after the restart.
        assertEquals(s2.url(), restarted.getUrlList().get(0));
    }
}
