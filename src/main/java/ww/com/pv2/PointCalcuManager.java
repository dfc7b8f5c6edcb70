/*
 * Converts a food's nutrients, or an activity's weight, duration and intensity, into a
 * whole-number point score. The food overload weights calories from protein, carbohydrate net of
 * fiber, fat and alcohol by rates read from a rule string, then divides by a serving-size rate.
 * The activity overload uses a fixed factor for each intensity. Both cap large scores and finish
 * through round.
 */
package ww.com.pv2;

import ww.com.activity.Activity;
import ww.com.food.Food;

public class PointCalcuManager {

    public static double getPoints(Food food, String Rule) {
        double points = 0;
        String[] Rules;
        // Rule holds seven "~"-separated rates: protein, carbohydrate, fiber,
        // fiber (second factor), total fat, alcohol, serving size
        Rules = Rule.split("~");

        // A rule string that does not split into exactly seven parts leaves points at 0, so the
        // food scores 0.
        if (Rules.length == 7) {

            double rateForProtein = Double.parseDouble(Rules[0]);
            double rateForcalculateCHO = Double.parseDouble(Rules[1]);
            double rateForWeightFiber = Double.parseDouble(Rules[2]);
            double rateForWeightFiber1 = Double.parseDouble(Rules[3]);
            double rateForWeightTotalFat = Double.parseDouble(Rules[4]);
            double rateForAlcohol = Double.parseDouble(Rules[5]);
            double rateForServingSize = Double.parseDouble(Rules[6]);
            double calculateCHO;

            // For example, 20 g carbohydrate with 10 g sugar alcohol gives ((20 - 10) * 4 + 10 *
            // 2.4) / 4 = 16 g.
            if (food.getSugarAlcohol() > 0) {
                // sugar alcohol counts 2.4 calories per gram instead of 4;
                // the result is converted back to carbohydrate grams
                calculateCHO = ((food.getCarbohydrates() - food
                        .getSugarAlcohol()) * 4 + (food.getSugarAlcohol() * 2.4)) / 4;

            } else {
                calculateCHO = food.getCarbohydrates();
            }
            double proteinPoints = rateForProtein * (food.getProtein() * 4);

            double carbFiberPoints = proteinPoints + rateForcalculateCHO
                    * (calculateCHO - rateForWeightFiber
                            * food.getWeightFiber()) * 4
                    + rateForWeightFiber1 * food.getWeightFiber() * 4;

            double fatPoints = rateForWeightTotalFat * food.getWeightTotalFat()
                    * 9;
            double alcoholPoints = food.getAlcohol() * rateForAlcohol * 9;
            points = carbFiberPoints + fatPoints + alcoholPoints;
            // A zero or negative total is clamped to 0 before the serving-size division, so the
            // food overload never returns a negative score.
            if (points <= 0) {
                points = 0;
            } else {
                points = points / rateForServingSize;
            }

        }
        // Any score above 1000 is replaced by 999.
        if (points > 1000) {
            points = 999;
        }
        return round(points, 0);
    }

    public static double getPoints(Activity activity, String Rule) {
        double points = 0;
        // Only intensities of exactly 1.0, 2.0 or 3.0 set a score, and any other intensity leaves
        // 0. For example, 70 kg for 30 minutes at intensity 2 gives 70 * 30 / 70 * 0.0711 = 2.13,
        // which rounds to 2.
        if (activity.getIntensity() == 1.0) {
            points = (activity.getWeight() * activity.getDuration() / 70 * 0.051);
        }
        if (activity.getIntensity() == 2.0) {
            points = (activity.getWeight() * activity.getDuration() / 70 * 0.0711);
        }
        if (activity.getIntensity() == 3.0) {
            points = (activity.getWeight() * activity.getDuration() / 70 * 0.1783);
        }
        if (points > 1000) {
            points = 999;
        }

        return round(points, 0);
    }

    public static String getPoints(double rawPoints) {
        return (String.format("%.0f", rawPoints));
    }

    public static double round(double value, int decimalPlace) {
        double power_of_ten = 1;
        double tempValue = Math.ceil(value * power_of_ten) / power_of_ten;
        // Because ceil is at most one above value, this step rounds to the nearest whole number,
        // with halves going up. For 2.3, ceil gives 3, and since 2.5 > 2.3 it drops to 2; for 2.5
        // the test fails and the result stays 3.
        if (tempValue - 0.50 > value) {
            tempValue = (Math.ceil(((value) - 1) * power_of_ten) / power_of_ten);
        }
        // Any result below 1 becomes 0.
        if (tempValue < 1) {
            tempValue = 0.0;
        }
        return tempValue;
    }
}
