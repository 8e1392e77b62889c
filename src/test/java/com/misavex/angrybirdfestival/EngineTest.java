/*
 * Each test builds engine objects against the launched game, so screen size, origin and
 * preferences are the real ones. The rules are then checked by calling update, Update and
 * rateWithCounter directly, not through the game loop; steps is used only to let dialog clicks
 * settle. The 10x10 square keeps the arithmetic plain: 10 wide at scale 100.
 */
package com.misavex.angrybirdfestival;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.neurondigital.nudge.Instance;
import com.neurondigital.nudge.LeaderboardManager;
import com.neurondigital.nudge.ObjectManager;
import com.neurondigital.nudge.Rate;
import com.neurondigital.nudge.Sprite;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's rules that the game's jobs rest on, run on the launched game's screen (origin 1).
 */
public class EngineTest extends LaunchedGame {
    /**
     * The bitmap is already 10 wide, so sizing it to 10 keeps it 10x10.
     */
    Sprite square = new Sprite(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 10);

    @Test
    public void objectManagerSpawnsByPeriodsAndFirst() {
        Instance[] prototypes = new Instance[3];
        for (int id = 0; id < 3; id++) {
            prototypes[id] = new Instance(square, 0, 0, game, true, id);
        }
        ObjectManager manager = new ObjectManager(prototypes, game, true, 0);
        manager.add_timeperiod(2, 4, new Integer[]{1}, 1000);
        manager.add_timeperiod(3, 5, new Integer[]{2}, 1000);
        // A chance-0 period covering every step shows that such a period never spawns.
        manager.add_timeperiod(0, 9, new Integer[]{1}, 0);
        List<String> spawned = new ArrayList<>();
        // At loop index 6, restart runs first, so the manager is back at step 0 and spawns first
        // again.
        for (int step = 0; step < 7; step++) {
            if (step == 6) {
                manager.restart();
            }
            // Only the instances this update added are recorded.
            int before = manager.Objects_live.size();
            manager.update();
            String tags = "";
            for (Instance object : manager.Objects_live.subList(before, manager.Objects_live.size())) {
                tags += object.tag;
                // Just beyond the top edge, within the screen's width
                assertEquals(game.ScreenHeight(), object.y, 0);
                assertTrue(object.x >= 0 && object.x + object.getWidth() <= game.ScreenWidth());
            }
            spawned.add(tags);
        }
        // Step 0 spawns first (0). Steps 2 and 3 fall in the first period and steps 3 and 4 in the
        // second. At step 3, id 1 comes before id 2 because periods roll in the order added. After
        // restart, the seventh update is step 0 again.
        assertEquals(List.of("0", "", "1", "12", "2", "", "0"), spawned);
    }

    @Test
    public void animateScaleCallsBackOnlyAfterAnimating() {
        Instance button = new Instance(square, 0, 0, game, false);
        List<Integer> ready = new ArrayList<>();
        button.setAnimationReadyListener(ready::add);
        // The target is already 100, so this call is ignored and Update reports nothing.
        button.animateScale(100, 10, 2);
        button.Update();
        assertEquals(List.of(), ready);
        // From 100 by 8 the scale goes 108, 116, then clamps to 120 on the third Update, which
        // reports mode 1.
        button.animateScale(120, 8, 1);
        button.Update();
        button.Update();
        assertEquals(List.of(), ready);
        button.Update();
        assertEquals(12, button.getWidth(), 0);
        assertEquals(List.of(1), ready);
        // Back down by 10: 110, then 100 on the second Update, which reports mode 2.
        button.animateScale(100, 10, 2);
        button.Update();
        button.Update();
        assertEquals(List.of(1, 2), ready);
    }

    @Test
    public void isTouchedTakesActionPointerInWorldCoordinates() {
        // With origin 1 a world instance at y 20 has its bottom 20 pixels above the screen's bottom
        Instance gift = new Instance(square, 5, 20, game, true);
        // The test relies on the 10-pixel gift covering canvas x 5 to 15 and y from ScreenHeight -
        // 30 to ScreenHeight - 20, so ScreenHeight - 25 is inside.
        float insideY = game.ScreenHeight() - 25;
        // Pointer 1 is the one going down, and it sits on the gift; pointer 0 at the corner
        // misses.
        assertTrue(gift.isTouched(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 10, insideY)));
        // Same pointers, but ACTION_DOWN's action index is 0, the corner, so it misses.
        assertFalse(gift.isTouched(event(MotionEvent.ACTION_DOWN, 0, 0, 10, insideY)));
        // Read as canvas pixels, y 25 is near the top edge, far from the gift, which sits near the
        // bottom.
        assertFalse(gift.isTouched(event(MotionEvent.ACTION_DOWN, 10, 25)));
    }

    @Test
    public void leaderboardKeepsBestScore() {
        LeaderboardManager boards = new LeaderboardManager(game, "app");
        assertEquals(0, boards.getTopScore("board"));
        // The board starts absent, so 5 is kept; 3 doesn't beat it and 8 does.
        boards.updateScore(5, true, "board");
        boards.updateScore(3, true, "board");
        assertEquals(5, boards.getTopScore("board"));
        boards.updateScore(8, true, "board");
        assertEquals(8, boards.getTopScore("board"));
    }

    @Test
    public void rateAsksEveryFifthTimeUntilRatedOrNever() {
        List<Integer> prompts = new ArrayList<>();
        for (int call = 1; call <= 20; call++) {
            if (Rate.rateWithCounter(game)) {
                prompts.add(call);
                AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
                // Later at call 5 keeps counting on; never at call 10 sets done, so calls 11 to 20
                // prompt no more.
                prompt.getButton(call == 5 ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_NEGATIVE).performClick();
                steps(1);
            }
        }
        assertEquals(List.of(5, 10), prompts);
        // Clearing count and done starts the counter over from zero.
        game.getSharedPreferences("rate", 0).edit().clear().commit();
        for (int call = 0; call < 5; call++) {
            Rate.rateWithCounter(game);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        steps(1);
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.misavex.angrybirdfestival", store.getDataString());
        // With done set, calls return false before counting, so no number of later calls prompts
        // again.
        assertFalse(Rate.rateWithCounter(game));
        for (int call = 0; call < 4; call++) {
            Rate.rateWithCounter(game);
        }
        assertFalse(Rate.rateWithCounter(game));
    }
}
