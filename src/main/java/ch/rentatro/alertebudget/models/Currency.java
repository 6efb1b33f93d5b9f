/*
 * Holds a named currency with a float rate and converts amounts by the ratio of two rates.
 */
package ch.rentatro.alertebudget.models;

public class Currency extends DataModel {
	String name;
	float rate;

	public Currency(String name, float rate) {
		this.name = name;
		this.rate = rate;
	}

	/**
	 * Converting 10 from rate 2 to rate 1 gives 10 × (1 / 2) = 5; a zero source rate gives an
	 * infinite or NaN float.
	 */
	public static float convert(float toConvert, Currency source, Currency dest) {
		return toConvert * (dest.getRate() / source.getRate());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public void convertSelf(Currency oldRef) {
		this.rate = Currency.convert(1, oldRef, this);
		
	}

	@Override
	public String toString() {
		return "Currency [name=" + name + ", rate=" + rate + "]";
	}

}
