package ww.com.food;

/**
 * Holds six nutrient amounts as plain doubles; each setter stores its argument unchanged, with no
 * range or NaN check, so negative or NaN values reach the getters as given.
 */
public class Food {
    /**
     * Each field starts at 0, so a getter called before its setter returns 0 rather than
     * signalling a missing value.
     */
    private double mSugarAlcohol = 0;
    private double mCarbohydrates = 0;
    private double mProtein = 0;
    /**
     * No unit is recorded for any amount.
     */
    private double mWeightFiber = 0;
    private double mWeightTotalFat = 0;
    private double mAlcohol = 0;

    public void setSugarAlcohol(double sugarAlcohol) {
        mSugarAlcohol = sugarAlcohol;
    }

    public double getSugarAlcohol() {
        return mSugarAlcohol;
    }

    public void setCarbohydrates(double carbohydrates) {
        mCarbohydrates = carbohydrates;
    }

    public double getCarbohydrates() {
        return mCarbohydrates;
    }

    public void setProtein(double protein) {
        mProtein = protein;
    }

    public double getProtein() {
        return mProtein;
    }

    public void setWeightFiber(double weightFiber) {
        mWeightFiber = weightFiber;
    }

    public double getWeightFiber() {
        return mWeightFiber;
    }

    public void setWeightTotalFat(double weightTotalFat) {
        mWeightTotalFat = weightTotalFat;
    }

    public double getWeightTotalFat() {
        return mWeightTotalFat;
    }

    public void setAlcohol(double alcohol) {
        mAlcohol = alcohol;
    }

    public double getAlcohol() {
        return mAlcohol;
    }
}
