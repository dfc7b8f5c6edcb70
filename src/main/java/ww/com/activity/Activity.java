/*
 * Holds three mutable numbers (weight, duration and intensity). Each starts at zero and is set or
 * read through plain accessors that apply no checks or limits.
 */
package ww.com.activity;

public class Activity {
	private double mWeight = 0;
	private double mDuration = 0;
	private double mIntensity = 0;
	
	public void setWeight(double weight) {
		mWeight = weight;
	}
	public double getWeight() {
		return mWeight;
	}
	
	public void setDuration(double duration) {
		mDuration = duration;
	}
	public double getDuration() {
		return mDuration;
	}
	
	public void setIntensity(double intensity) {
		mIntensity = intensity;
	}
	public double getIntensity() {
		return mIntensity; 
	}
}
