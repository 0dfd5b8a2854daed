package net.mivorio.dev260045.app472732;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Pairs a ResolveInfo with a weight for sorting.
 * 
 * Instances are compared descending by weight.
 * 
 * Methods:
 *   compareTo - orders items descending by weight
 *   equals/hashCode - compare by weight only
 *   toString - produces a debugging representation
 */
public final class WeightedResolveInfo implements Comparable {
    
    /**
     * weight starts at 0 and is set afterwards. source and resolveInfo never change.
     */
    public WeightedResolveInfo(PlaylistSource source, ResolveInfo info) {
        this.source = source;
        this.resolveInfo = info;
    }

    /**
     * Sorts in descending order, comparing raw bit patterns, which follow numeric order for
     * non-negative weights. For example, 2.0f against 1.0f gives a negative result, so 2.0f comes
     * first.
     */
    @Override
    public final int compareTo(Object o) {
        WeightedResolveInfo wri = (WeightedResolveInfo) o;
        return Float.floatToIntBits(wri.weight) - Float.floatToIntBits(weight);
    }

    /**
     * Only weight counts, so two entries with equal weights are equal, which matches compareTo and
     * hashCode. Bit comparison treats NaN as equal to NaN, and 0.0f as unequal to -0.0f.
     */
    @Override
    public final boolean equals(Object obj) {
        
        if(this == obj) {
            return true;
        }
        
        if(obj == null) {
            return false;
        }
        
        if(getClass() != obj.getClass()) {
            return false;
        }
        
        WeightedResolveInfo other = (WeightedResolveInfo) obj;
        if(Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
            return false;
        }
        
        return true;
    }

    @Override
    public final int hashCode() {
        int result = 1;
        result = 31 * result + Float.floatToIntBits(weight);
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("[");
        sb.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the exact binary value, so 0.1f shows as
        // 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(weight));
        sb.append("]");
        
        return sb.toString();
    }

    final PlaylistSource source;          // owning source
    public final ResolveInfo resolveInfo; // underlying Android component metadata
    public float weight;                  // priority used for sorting

}
