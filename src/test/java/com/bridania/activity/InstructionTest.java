/*
 * Drives the Instruction activity's help pager. The pager must have one page for each file in the
 * helpimage assets folder and one CircleView dot for each page. The dot of the current page turns
 * white while the other dots stay the red #da251c, and clicking the pager's Start button must
 * start Main. The find helper walks the view tree to collect dots and buttons, and color reads a
 * dot's fill by drawing it on a shadow canvas.
 */
package com.bridania.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bridania.AppTestBase;
import com.bridania.midasapp.Main;
import com.bridania.midasapp.R;
import com.bridania.util.CircleView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

/** The help pager: a page per help image, dots that follow the page, and Start to Main. */
public class InstructionTest extends AppTestBase {

    /**
     * Depth-first search that adds each view of the given type to found and returns that list; the
     * children of a matching view are not searched.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Draws the dot onto a throwaway 10x10 bitmap and returns the paint colour of the first circle
     * the shadow canvas recorded, so the dot must draw at least one circle.
     */
    private static int color(CircleView dot) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        dot.draw(canvas);
        ShadowCanvas shadow = Shadow.extract(canvas);
        return shadow.getDrawnCircle(0).paint.getColor();
    }

    @Test
    public void pagesFollowTheHelpImagesAndStartOpensMain() throws Exception {
        Instruction instruction = Robolectric.buildActivity(Instruction.class).setup().get();
        ViewPager pager = (ViewPager) instruction.findViewById(R.id.pager);
        assertEquals(instruction.getAssets().list("helpimage").length, pager.getAdapter().getCount());
        List<CircleView> dots = find(instruction.findViewById(R.id.MainFrame), CircleView.class, new ArrayList<CircleView>());
        assertEquals(pager.getAdapter().getCount(), dots.size());
        int red = Color.parseColor("#da251c");
        pager.setCurrentItem(1);
        // The dot colours can change after the page change settles, so the test waits for the new
        // page's dot instead of checking at once.
        waitFor(() -> color(dots.get(1)) == Color.WHITE);
        assertEquals(red, color(dots.get(0)));
        assertEquals(red, color(dots.get(2)));
        pager.setCurrentItem(2);
        waitFor(() -> color(dots.get(2)) == Color.WHITE);
        assertEquals(red, color(dots.get(1)));
        // Every button whose text is exactly Start is clicked; if none is found, no activity
        // starts and the last assertion fails.
        for (Button button : find(pager, Button.class, new ArrayList<Button>())) {
            if ("Start".contentEquals(button.getText())) {
                button.performClick();
            }
        }
        assertEquals(Main.class.getName(), shadowOf(instruction).getNextStartedActivity().getComponent().getClassName());
    }
}
