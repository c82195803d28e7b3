/*
 * The host's part of a screen's result, as Android hands it on: the result leaves with finish(), so a setResult that
 * the closing screen calls after its finish() changes nothing (Robolectric's own shadow keeps the last one). Named in
 * src/test/resources/robolectric.properties.
 */
package cn.valririo.www.host;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ResultAtFinishShadow extends ShadowActivity {

    @Implementation
    @Override
    protected void setResult(int resultCode) {
        if (!isFinishing()) super.setResult(resultCode);
    }

    @Implementation
    @Override
    protected void setResult(int resultCode, Intent data) {
        if (!isFinishing()) super.setResult(resultCode, data);
    }
}
