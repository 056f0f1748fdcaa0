package com.norrenix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norrenix.activities.MainActivity;

import backend.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a new user would: the backend stand-in on -Dport (any free port by default), then the
 * launcher MainActivity under Robolectric. Writes the screen it reaches to target/start.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStandIn backend = BackendStandIn.start(Integer.getInteger("port", 0));
        try {
            AppHost.useBackend(backend.baseUrl());
            AppHost host = new AppHost().start(MainActivity.class, null).run(Long.getLong("millis", 8000));

            View screen = host.current.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + host.current.getClass().getSimpleName() + " (target/start.png)");
            for (String text : host.texts()) System.out.println("  " + text);
        } finally {
            backend.stop();
        }
    }
}
