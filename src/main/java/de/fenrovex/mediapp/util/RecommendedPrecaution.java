package de.fenrovex.mediapp.util;

/**
 * One row of the recommended precautions table: an examination or vaccination, when it is
 * recommended, for whom and at which age.
 */
public class RecommendedPrecaution {

	private String name = "";
	/**
	 * Text shown as the date of the recommendation, e.g. "alle 4 Wochen".
	 */
	private String recommendedIn = "";
	/**
	 * Interval in days, -1 when there is none.
	 */
	private int interval;
	/**
	 * 0 = all, 1 = male, 2 = female.
	 */
	private int recommendedFor;
	/**
	 * Age range in months.
	 */
	private int fromAge;
	private int toAge;
	private long id = -1;

	public RecommendedPrecaution(String name, String recommendedIn, int interval,
			int recommendedFor, int fromAge, int toAge) {
		this.name = name;
		this.recommendedIn = recommendedIn;
		this.interval = interval;
		this.recommendedFor = recommendedFor;
		this.fromAge = fromAge;
		this.toAge = toAge;
	}

	public String getName() {
		return name;
	}

	public String getRecommendedIn() {
		return recommendedIn;
	}

	public int getInterval() {
		return interval;
	}

	public int getRecommendedFor() {
		return recommendedFor;
	}

	public int getFromAge() {
		return fromAge;
	}

	public int getToAge() {
		return toAge;
	}

	public void setId(long id) {
		this.id = id;
	}
}
