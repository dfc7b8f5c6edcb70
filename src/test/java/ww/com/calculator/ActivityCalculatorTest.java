/*
 * Exercises ActivityCalculator through its keypad and spinners under several locale and
 * orientation qualifiers, checking the points shown, the weight limits and units, what is kept
 * between screens and where buttons lead. Input goes through App.keys, which clicks keypad buttons
 * in order and then idles the main looper, and App.select, which sets a spinner position and idles
 * so the selection is reported. Each open() builds a fresh activity; a second open() in the same
 * test shows what the first one stored.
 */
package ww.com.calculator;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static ww.com.calculator.App.assertHighlighted;
import static ww.com.calculator.App.keys;
import static ww.com.calculator.App.select;
import static ww.com.calculator.App.shown;

@RunWith(RobolectricTestRunner.class)
public class ActivityCalculatorTest {
    private static ActivityCalculator open() {
        return Robolectric.buildActivity(ActivityCalculator.class).setup().get();
    }

    @Test
    public void keypadEntryShowsThePoints() {
        ActivityCalculator activity = open();
        // The weight field starts focused and highlighted; the portrait layout uses the top_on
        // background, while the UK landscape test expects long_top_on.
        assertHighlighted(activity, R.id.weight_entry, R.id.weight_row, R.drawable.top_on);
        // '>' moves from weight to duration, so this enters weight 154 and duration 60; the 70 *
        // 60 / 70 * 0.0711 of the note below is about 4.27, shown as 4.
        keys(activity, "154>60");
        select(activity, R.id.spinner, 1);
        // 154 lb is 70 kg: 70 * 60 / 70 * 0.0711
        assertEquals("4", shown(activity, R.id.activity_points_value));
    }

    @Test
    @Config(qualifiers = "en-rGB-land")
    public void ukTakesStoneAndPoundsOrKilograms() {
        ActivityCalculator activity = open();
        assertHighlighted(activity, R.id.weight_entry, R.id.weight_row, R.drawable.long_top_on);
        // In the UK layout the weight is split into stone and pounds fields; after 71 only 7 stays
        // in the stone field.
        keys(activity, "71");
        assertEquals("7", shown(activity, R.id.weight_entry));
        keys(activity, "x11>14");
        assertEquals("1", shown(activity, R.id.weight_entry2));
        keys(activity, "x0>60");
        assertEquals("3", shown(activity, R.id.activity_points_value));
        // Index 1 of weight_measurement switches to a single-field unit: the pounds field and both
        // unit labels become invisible and the weight entry is emptied.
        select(activity, R.id.weight_measurement, 1);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.weight_entry2).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.st_lbl).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lb_lbl).getVisibility());
        assertEquals("", shown(activity, R.id.weight_entry));
        // '<' moves back from duration to the emptied weight field, so 140 goes there while the
        // duration typed earlier still counts toward the 6 points.
        keys(activity, "<140");
        assertEquals("6", shown(activity, R.id.activity_points_value));
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void canadaTakesKilogramsWithACommaOrPounds() {
        ActivityCalculator activity = open();
        // The dot key types a comma in Canadian French, and the 5 after it does not appear,
        // leaving 450, in the field.
        keys(activity, "450.5");
        assertEquals("450,", shown(activity, R.id.weight_entry));
        keys(activity, ">60");
        // 450 * 60 / 70 * 0.051
        assertEquals("20", shown(activity, R.id.activity_points_value));
        // Switching to the second unit empties the weight again; 154 typed after '<' then gives 3
        // points with the duration kept.
        select(activity, R.id.weight_measurement, 1);
        assertEquals("", shown(activity, R.id.weight_entry));
        keys(activity, "<154");
        assertEquals("3", shown(activity, R.id.activity_points_value));
    }

    @Test
    public void durationRoundsDownToHalvesAndWeightStopsAtItsMaximum() {
        ActivityCalculator activity = open();
        // With the default unit the last 0 of 1000 is refused, so the weight stays at 100.
        keys(activity, "1000");
        assertEquals("100", shown(activity, R.id.weight_entry));
        // 2.7 is shown as 2.5, and after three deletes 3.2 is shown as 3, so the duration is
        // rounded down to a half.
        keys(activity, ">2.7");
        assertEquals("2.5", shown(activity, R.id.duration_entry));
        keys(activity, "xxx3.2");
        assertEquals("3", shown(activity, R.id.duration_entry));
    }

    @Test
    @Config(qualifiers = "en-rCA")
    public void entriesUnitAndIntensityComeBackAndClearEmptiesThem() {
        ActivityCalculator first = open();
        select(first, R.id.weight_measurement, 1);
        keys(first, "154>60");
        select(first, R.id.spinner, 2);
        // This second screen rebuilds the first one's state from storage: both spinner positions,
        // both entries and the points recomputed from them.
        ActivityCalculator again = open();
        assertEquals(1, ((Spinner) again.findViewById(R.id.weight_measurement)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("154", shown(again, R.id.weight_entry));
        assertEquals("60", shown(again, R.id.duration_entry));
        assertEquals("11", shown(again, R.id.activity_points_value));
        // 'c' empties the weight, resets both spinners to 0 and shows 0 points; the duration is
        // cleared in storage too, as the empty duration on a third screen shows.
        keys(again, "c");
        assertEquals("", shown(again, R.id.weight_entry));
        assertEquals(0, ((Spinner) again.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) again.findViewById(R.id.weight_measurement)).getSelectedItemPosition());
        assertEquals("0", shown(again, R.id.activity_points_value));
        assertEquals("", shown(open(), R.id.duration_entry));
    }

    @Test
    public void foodButtonAndMenuOpenTheirScreens() {
        ActivityCalculator activity = open();
        activity.findViewById(R.id.btnFood).performClick();
        assertEquals(FoodCalculator.class.getName(), App.opened());
        // Besides the two menu items, assertMenu checks that KEY_FROM records ACTIVITY as the
        // caller for About.
        App.assertMenu(activity, "ACTIVITY");
    }
}
