/*
 * Robolectric tests of two list adapters shown in a real RecyclerView. The payment list appends a
 * warning row after its items and reports a tapped row's link and model. The announcement list
 * loads each URL's image in the order the URLs were added and rounds its corners. show gives the
 * list a fixed 480 by 1600 pixel layout, so rows are bound at once and can be read as children.
 */
package com.fenranix.auth.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranix.TestUtil;
import com.fenranix.auth.R;
import com.fenranix.auth.api.response.PaymentItem;
import com.fenranix.auth.model.IabModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {

    /**
     * Set in a field initializer, so each test method gets a new activity, since JUnit creates a
     * new test instance per method.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(mActivity);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        list.setAdapter(adapter);
        mActivity.setContentView(list);
        // Measuring and laying out by hand makes the RecyclerView create its rows now; without
        // this the list would have no children to inspect.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @Test
    public void paymentRowsEndWithTheWarningAndHandTheirItemOnTap() {
        IabModel model = new IabModel();
        MyAdapter adapter = new MyAdapter(mActivity);
        // The first item's model is kept in its own variable so the tap check can compare it by
        // identity.
        adapter.setData(Arrays.asList(new PaymentItem("信用卡", "https://pay/1", model),
                new PaymentItem("Google Play", "https://pay/2", new IabModel())));
        Object[] tapped = new Object[2];
        adapter.setOnClickListener((link, iabModel) -> {
            tapped[0] = link;
            tapped[1] = iabModel;
        });
        RecyclerView list = show(adapter);

        // Two items plus one trailing warning row give three children.
        assertEquals(3, list.getChildCount());
        assertEquals("Google Play", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals(mActivity.getString(R.string.warning_product_signal), ((TextView) list.getChildAt(2)).getText().toString());
        // The listener receives the tapped row's link and the very IabModel instance that row was
        // given.
        list.getChildAt(0).performClick();
        assertEquals("https://pay/1", tapped[0]);
        assertSame(model, tapped[1]);
    }

    @Test
    public void announcementsShowOneRoundedImagePerUrlInOrder() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            boolean wide = exchange.getRequestURI().getPath().contains("wide");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Wide images are 40 by 10 pixels and tall ones 10 by 40, so each loaded drawable's
            // shape shows which URL its row received and confirms the order.
            ImageIO.write(new BufferedImage(wide ? 40 : 10, wide ? 10 : 40, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort() + "/";
        AnnouncementListAdapter adapter = new AnnouncementListAdapter(mActivity);
        adapter.setAnnouncementUrl(base + "wide.png");
        adapter.setAnnouncementUrl(base + "tall.png");
        RecyclerView list = show(adapter);

        assertEquals(2, list.getChildCount());
        ImageView[] rows = {(ImageView) list.getChildAt(0), (ImageView) list.getChildAt(1)};
        // Images load asynchronously, so the test waits until both rows have drawables and stops
        // the server only after that.
        TestUtil.idleUntil(() -> rows[0].getDrawable() != null && rows[1].getDrawable() != null);
        server.stop(0);
        Drawable wide = rows[0].getDrawable();
        Drawable tall = rows[1].getDrawable();
        assertTrue(wide.getIntrinsicWidth() > wide.getIntrinsicHeight());
        assertTrue(tall.getIntrinsicWidth() < tall.getIntrinsicHeight());
        for (ImageView row : rows) {
            Outline outline = new Outline();
            // Each row clips its image to an outline with a 30-pixel corner radius.
            row.getOutlineProvider().getOutline(row, outline);
            assertTrue(row.getClipToOutline());
            assertEquals(30f, outline.getRadius(), 0f);
        }
    }
}
