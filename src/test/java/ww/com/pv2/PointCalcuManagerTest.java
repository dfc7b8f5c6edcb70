/*
 * Calls PointCalcuManager.getPoints directly on Food and Activity objects, with tilde-separated
 * rules for food and a null rule for activities. It checks the sugar-alcohol adjustment to
 * carbohydrates, the malformed-rule and cap cases, rounding and the rate for each intensity.
 */
package ww.com.pv2;

import org.junit.Test;

import ww.com.activity.Activity;
import ww.com.food.Food;

import static org.junit.Assert.assertEquals;

public class PointCalcuManagerTest {
    private static double carbohydrates(double carbohydrates, double sugarAlcohol) {
        Food food = new Food();
        food.setCarbohydrates(carbohydrates);
        food.setSugarAlcohol(sugarAlcohol);
        // With this rule, 10 g of carbohydrate and no sugar alcohol score exactly 10, so the tests
        // read the adjusted grams straight from the result.
        return PointCalcuManager.getPoints(food, "0~1~0~0~0~0~4");
    }

    private static double fat(double grams, String rule) {
        Food food = new Food();
        food.setWeightTotalFat(grams);
        return PointCalcuManager.getPoints(food, rule);
    }

    private static double activity(double intensity) {
        Activity activity = new Activity();
        activity.setWeight(70);
        activity.setDuration(60);
        activity.setIntensity(intensity);
        // At 70 kg and 60 minutes the weight factor is 1, so the result is 60 times the
        // intensity's rate: 60 * 0.0711 = 4.27 rounds to 4 for intensity 2.
        return PointCalcuManager.getPoints(activity, null);
    }

    @Test
    public void sugarAlcoholCountsAt2Point4CaloriesAGram() {
        assertEquals(10, carbohydrates(10, 0), 0);
        // (5 * 4 + 5 * 2.4) / 4 = 8 g of carbohydrate
        assertEquals(8, carbohydrates(10, 5), 0);
    }

    @Test
    public void malformedRuleScoresNothingAndTotalsAbove1000AreCapped() {
        // Six values instead of seven score 0, even with every value set to 1.
        assertEquals(0, fat(10, "1~1~1~1~1~1"), 0);
        assertEquals(1000, fat(1000, "0~0~0~0~1~0~9"), 0);
        assertEquals(999, fat(1001, "0~0~0~0~1~0~9"), 0);
    }

    @Test
    public void pointsRoundHalfUpAndBelowOneToZero() {
        assertEquals(3, PointCalcuManager.round(2.5, 0), 0);
        assertEquals(2, PointCalcuManager.round(2.3, 0), 0);
        assertEquals(1, PointCalcuManager.round(0.7, 0), 0);
        assertEquals(0, PointCalcuManager.round(0.4, 0), 0);
        // The String overload formats 3.0 without a decimal part.
        assertEquals("3", PointCalcuManager.getPoints(3.0));
    }

    @Test
    public void eachIntensityHasItsRateAndOthersScoreNothing() {
        assertEquals(3, activity(1), 0);
        assertEquals(4, activity(2), 0);
        assertEquals(11, activity(3), 0);
        assertEquals(0, activity(4), 0);
    }
}
