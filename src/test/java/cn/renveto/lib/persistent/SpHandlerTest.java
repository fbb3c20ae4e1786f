/*
 * Checks SpHandler's chained put, its typed getters, remove, contains and clear on the Robolectric
 * application's preferences. A second handler built from the same application sees and changes the
 * same data.
 */
package cn.renveto.lib.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SpHandlerTest {

    @Test
    public void putGetRemoveAndClear() {
        SpHandler sp = new SpHandler(RuntimeEnvironment.getApplication());
        // Each put returns the handler, so all six types are written in one chain.
        sp.put("b", true).put("i", 7).put("l", 8L).put("f", 1.5f).put("s", "text")
                .put("set", Collections.singleton("x"));
        assertTrue(sp.getBoolean("b", false));
        assertEquals(7, sp.getInt("i", 0));
        assertEquals(8L, sp.getLong("l", 0L));
        assertEquals(1.5f, sp.getFloat("f", 0f), 0f);
        assertEquals("text", sp.getString("s", null));
        assertEquals(Collections.singleton("x"), sp.getStringSet("set", null));

        // A key of another type gives the default; a null default counts as zero.
        assertEquals(3, sp.getInt("s", 3));
        // A null default is accepted and yields 0 rather than an exception.
        assertEquals(0, sp.getInt("s", null));
        // An unlisted type stores nothing, and null removes the key.
        sp.put("d", 2.0);
        // A Double is not one of the handled types, so put wrote nothing and the key is absent.
        assertFalse(sp.contains("d"));
        sp.put("s", null);
        assertNull(sp.getString("s", null));

        // remove returns its handler so contains can follow; the removal made through the new
        // instance is visible through sp on the next line.
        assertTrue(new SpHandler(RuntimeEnvironment.getApplication()).remove("i").contains("l"));
        assertFalse(sp.contains("i"));
        sp.clear();
        assertFalse(sp.contains("l"));
    }
}
