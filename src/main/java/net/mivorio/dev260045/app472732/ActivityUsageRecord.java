/*
 * Immutable value record that pairs an activity component with a long time and a float weight, and
 * gives it value-based equals, a matching hashCode and a debug string. The string constructor
 * parses a flattened component name and then delegates to the main constructor.
 */
package net.mivorio.dev260045.app472732;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityUsageRecord
{
    public ActivityUsageRecord(final ComponentName activity, final long time, final float weight)
    {
        super();
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }
    
    /**
     * unflattenFromString returns null for a string without the package/class form, so the record
     * can hold a null activity; equals and hashCode both handle that case.
     */
    public ActivityUsageRecord(final String activityName, final long time, final float weight)
    {
        this(ComponentName.unflattenFromString(activityName), time, weight);
    }
    
    public final ComponentName activity;
    public final long time;
    public final float weight;
    
	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ActivityUsageRecord other = (ActivityUsageRecord)obj;
		if (activity == null)
		{
			if (other.activity != null)
				return false;
		}
		else if (!activity.equals(other.activity))
			return false;
		if (time != other.time)
			return false;
		// Comparing bit patterns makes two NaN weights equal and keeps 0.0f and -0.0f apart, which
		// matches hashCode.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
			return false;
		return true;
	}

	@Override
	public final int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = result * prime + ((activity == null) ? 0 : activity.hashCode());
		// Folds the 64-bit time into 32 bits by XORing its high and low halves.
		result = result * prime + (int)(time ^ (time >>> 32));
		result = result * prime + Float.floatToIntBits(weight);
		return result;
	}

	@Override
	public final String toString()
	{
	    StringBuilder sb = new StringBuilder();
	    sb.append("[");
	    sb.append("; activity:").append(activity);
	    sb.append("; time:").append(time);
	    // BigDecimal prints the exact binary value of the float, so 0.1f appears as
	    // 0.100000001490116119384765625.
	    sb.append("; weight:").append(new BigDecimal(weight));
	    sb.append("]");
	    return sb.toString();
	}
}
