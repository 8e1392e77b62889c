/*
 * update is the per-step driver. On step 0 it spawns the first id, then rolls every period
 * covering the current step, advances the step counter and moves every live instance. spawn copies
 * a prototype's sprite, world flag, tag and motion into a new Instance placed just off screen, so
 * the prototypes themselves are never drawn or moved. restart only resets the step counter, and
 * live instances stay.
 */
package com.neurondigital.nudge;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Spawns copies of prototype instances, by id, just beyond the top (or bottom) edge at a random x,
 * and keeps them moving. Time periods, counted in update steps, say which ids may spawn and how
 * likely a spawn is in each step.
 */
public class ObjectManager {
    /**
     * This class only appends to the list; removing instances is left to callers.
     */
    public List<Instance> Objects_live = new ArrayList<>();
    Instance[] objects;
    Screen screen;
    boolean top;
    int first;
    int step = 0;
    List<TimePeriod> periods = new ArrayList<>();
    Random random = new Random();

    static class TimePeriod {
        int from, to, chance;
        Integer[] ids;
    }

    public ObjectManager(Instance[] objects, Screen screen, boolean top, int first) {
        this.objects = objects;
        this.screen = screen;
        this.top = top;
        this.first = first;
    }

    // In steps from (inclusive) to to (exclusive), each update spawns one of ids with a chance of
    // chance in 1000. Overlapping periods roll on their own.
    public void add_timeperiod(int from, int to, Integer[] ids, int chance) {
        TimePeriod period = new TimePeriod();
        period.from = from;
        period.to = to;
        period.ids = ids;
        period.chance = chance;
        periods.add(period);
    }

    public void update() {
        if (step == 0) {
            spawn(first);
        }
        for (TimePeriod period : periods) {
            // nextInt(1000) gives 0 to 999, so chance 1000 spawns on every step in range and 0
            // never does. For example, periods 2–4 and 3–5 at 1000 spawn id 1 at steps 2 and 3,
            // and id 2 at steps 3 and 4.
            if (step >= period.from && step < period.to && random.nextInt(1000) < period.chance) {
                spawn(period.ids[random.nextInt(period.ids.length)]);
            }
        }
        // Spawns happen before the move loop, so an instance spawned in this call already moves
        // once in the same update.
        step++;
        for (Instance object : Objects_live) {
            object.Update();
        }
    }

    void spawn(int id) {
        Instance prototype = objects[id];
        Instance object = new Instance(prototype.sprite, 0, 0, screen, prototype.world, prototype.tag);
        object.speedx = prototype.speedx;
        object.speedy = prototype.speedy;
        object.accelerationx = prototype.accelerationx;
        // Keeps the whole width on screen: x runs from 0 up to the screen width minus the instance
        // width.
        object.x = random.nextFloat() * (screen.ScreenWidth() - object.getWidth());
        // With origin 1 y counts up, so beyond the top edge is the screen's height
        object.y = top == (screen.origin == 1) ? screen.ScreenHeight() : -object.getHeight();
        Objects_live.add(object);
    }

    public void drawObjects(Canvas canvas) {
        for (Instance object : Objects_live) {
            object.draw(canvas);
        }
    }

    public void restart() {
        step = 0;
    }
}
