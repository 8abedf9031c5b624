package com.telnovan.pda.dev;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnovan.pda.PdaTest;
import com.telnovan.pda.R;
import com.telnovan.ui.MainActivity;

import org.junit.Test;

/** Not a unit test (surefire's name patterns skip it): started by LaunchMain to run the launcher activity headless beside the stand-in server. */
public class LaunchInSandbox extends PdaTest {
    @Test
    public void launch() {
        System.out.println("stand-in server at " + server.address());
        MainActivity a = login(System.getProperty("mac", "DEV-GC"));
        laidOut(a.findViewById(R.id.rec));
        dump(a.getWindow().getDecorView(), "");
    }

    private static void dump(View v, String indent) {
        System.out.println(indent + v.getClass().getSimpleName()
                + (v instanceof TextView ? " \"" + ((TextView) v).getText().toString().replace("\n", "") + "\"" : ""));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
