/*
 * Checks DensityUtils against a 360dp-wide xxhdpi screen of density 3, so 10dp gives 30px and the
 * 1080px width reads back as 360dp.
 */
package cn.galvavex.mymedbanks.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.galvavex.mymedbanks.RoboRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RoboRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class DensityUtilsTest {

    @Test
    public void convertsWithTheScreenDensity() {
        assertEquals(30, DensityUtils.dp2px(10.0F));
        // Unlike dp2px, pxToDp takes the context as an argument, here Robolectric's application.
        assertEquals(360, DensityUtils.pxToDp(RuntimeEnvironment.getApplication(), 1080));
    }
}
