/*
 * Drives FoodCalculator through the shared App keypad helpers and checks the points, the limits on
 * each entry, the locale-specific fields and separators, what survives a new screen and where its
 * buttons lead. In the default layout '>' steps from fat to carbohydrate and on, with fiber
 * fourth. The UK layout starts at protein and adds per and serving size fields that scale the
 * result.
 */
package ww.com.calculator;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static ww.com.calculator.App.assertHighlighted;
import static ww.com.calculator.App.keys;
import static ww.com.calculator.App.select;
import static ww.com.calculator.App.shown;

@RunWith(RobolectricTestRunner.class)
public class FoodCalculatorTest {
    private static FoodCalculator open() {
        return Robolectric.buildActivity(FoodCalculator.class).setup().get();
    }

    @Test
    public void keypadEntryShowsThePoints() {
        FoodCalculator food = open();
        assertHighlighted(food, R.id.fat_value, R.id.fat_row, R.drawable.top_on);
        // The four values fill the first four fields in '>' order, the last being fiber; the 180 /
        // 35 of the note below is about 5.14, shown as 5.
        keys(food, "10>20>5>3");
        assertEquals("3", shown(food, R.id.fiber_value));
        // (0.8*5*4 + (20-3)*4 + 0.5*3*4 + 10*9) / 35 = 180 / 35
        assertEquals("5", shown(food, R.id.points_value));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void ukScalesByServingOverPerAndRelabelsTheServingSize() {
        FoodCalculator food = open();
        assertHighlighted(food, R.id.protein_value, R.id.protein_row, R.drawable.top_on);
        assertEquals("100", shown(food, R.id.per_value));
        // In the UK, protein starts focused with per at 100, and 20 g of protein alone already
        // gives 2 points.
        keys(food, "20");
        assertEquals("2", shown(food, R.id.points_value));
        // '<' goes back to serving size, three deletes empty it, and 50 against per 100 halves the
        // result to 1 point.
        keys(food, "<xxx50");
        assertEquals("50", shown(food, R.id.serving_size_value));
        assertEquals("1", shown(food, R.id.points_value));
        assertEquals(App.text(R.string.serving_size_lbl) + " (g):", shown(food, R.id.serving_lbl));
        // Spinner index 1 switches the per unit from grams to millilitres, and the serving label
        // follows it.
        select(food, R.id.spinner_per, 1);
        assertEquals(App.text(R.string.serving_size_lbl) + " (ml):", shown(food, R.id.serving_lbl));
        // The UK menu has one item, where App.assertMenu expects two in the default locale.
        RoboMenu menu = new RoboMenu();
        food.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
    }

    @Test
    @Config(qualifiers = "fr-rCA-land")
    public void frenchCanadaTypesACommaInLandscape() {
        FoodCalculator food = open();
        assertHighlighted(food, R.id.fat_value, R.id.fat_row, R.drawable.long_top_on);
        assertEquals(",", shown(food, R.id.btndot));
        // 12.5 is shown with a comma and scores 3; two '>' presses then put the focus on fiber in
        // this layout, whose row takes the long_middle_on background.
        keys(food, "12.5");
        assertEquals("12,5", shown(food, R.id.fat_value));
        assertEquals("3", shown(food, R.id.points_value));
        keys(food, ">>");
        assertHighlighted(food, R.id.fiber_value, R.id.fiber_row, R.drawable.long_middle_on);
    }

    @Test
    @Config(qualifiers = "en-rAU")
    public void inputKeepsOneDecimalTheMaximumAndPerServingMinimum() {
        FoodCalculator food = open();
        // A leading '.' becomes 0., and the second 5 of 55 is refused, so only one decimal place
        // is kept.
        keys(food, ".");
        assertEquals("0.", shown(food, R.id.protein_value));
        keys(food, "55");
        assertEquals("0.5", shown(food, R.id.protein_value));
        // After three deletes, 9999.99 ends as 999.9: the fourth whole digit and the second
        // decimal are both refused.
        keys(food, "xxx9999.99");
        assertEquals("999.9", shown(food, R.id.protein_value));
        // Two '<' presses reach per; emptied and given 0, it shows 1.
        keys(food, "<<xxx0");
        assertEquals("1", shown(food, R.id.per_value));
        // '>' moves to serving size; 0. is accepted, but once the 5 is added the field shows 1.
        keys(food, ">xxx.");
        assertEquals("0.", shown(food, R.id.serving_size_value));
        keys(food, "5");
        assertEquals("1", shown(food, R.id.serving_size_value));
    }

    @Test
    public void entriesComeBackAndClearEmptiesThem() {
        // The first screen is thrown away after 12>4; the second reads fat 12 and carbohydrate 4
        // back and recomputes 4 points.
        keys(open(), "12>4");
        FoodCalculator again = open();
        assertEquals("12", shown(again, R.id.fat_value));
        assertEquals("4", shown(again, R.id.Carbohydrate_edit));
        assertEquals("4", shown(again, R.id.points_value));
        // Clear empties the fields on screen and in storage, as the empty carbohydrate on a third
        // screen shows.
        keys(again, "c");
        assertEquals("", shown(again, R.id.fat_value));
        assertEquals("0", shown(again, R.id.points_value));
        assertEquals("", shown(open(), R.id.Carbohydrate_edit));
    }

    @Test
    public void exerciseButtonAndMenuOpenTheirScreens() {
        FoodCalculator food = open();
        food.findViewById(R.id.btnExercise).performClick();
        assertEquals(ActivityCalculator.class.getName(), App.opened());
        // Besides the two menu items, assertMenu checks that KEY_FROM records FOOD as the caller
        // for About.
        App.assertMenu(food, "FOOD");
    }
}
