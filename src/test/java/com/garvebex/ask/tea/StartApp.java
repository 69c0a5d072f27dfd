package com.garvebex.ask.tea;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garvebex.ask.tea.activity.HomeActivity;
import com.garvebex.ask.tea.activity.StartActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app as a user starts it, against the stand-in backend. Run it with
 * mvn -q test -Dtest=StartApp; it prints the texts on each screen and writes screenshots to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void startApp() throws Exception {
        StartActivity start = start(StartActivity.class, null);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull("the privacy dialog", privacy);
        show("1-privacy", privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.tv_agree).performClick();

        Intent home = next(start);
        assertNotNull("HomeActivity started", home);
        HomeActivity activity = start(HomeActivity.class, home);
        RecyclerView feed = activity.findViewById(R.id.xrv);
        waitFor("the tea feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0 && feed.getChildCount() > 0);
        show("2-home", activity.getWindow().getDecorView());
        assertTrue(feed.getAdapter().getItemCount() > 0);
    }

    /** Prints the texts on the screen and writes its screenshot. */
    private static void show(String name, View root) throws Exception {
        System.out.println("== " + name + ": " + texts(root));
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
