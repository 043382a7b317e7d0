/*
 * Checks DateRange on minute-precise and day-precise bounds: ranges that abut, combining
 * contiguous ranges given in any order into one, merging overlapping ranges into a start-ordered
 * list, and the gap between two ranges. Combining ranges that leave a gap throws.
 */
package net.sf.elvavex.tools.date;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DateRangeTest
{
	@Test
	void contiguousRangesCombineAndOverlapsMerge()
	{
		DateRange jan = new DateRange(new TimePoint(2024, 1, 1, 0, 0), new TimePoint(2024, 1, 31, 23, 59));
		DateRange feb = new DateRange(new TimePoint(2024, 2, 1, 0, 0), new TimePoint(2024, 2, 29, 23, 59));
		DateRange april = new DateRange(new TimePoint(2024, 4, 1, 0, 0), new TimePoint(2024, 4, 30, 23, 59));

		// January's last minute is followed directly by February's first, so the two abut without
		// overlapping.
		assertTrue(jan.abuts(feb));
		// Array order does not matter; the result runs from the earliest start to the latest end.
		assertEquals(new DateRange(jan.start(), feb.end()), DateRange.combination(new DateRange[] { feb, jan }));
		// February and March lie in between, so there is no single range to return.
		assertThrows(IllegalArgumentException.class, () -> DateRange.combination(new DateRange[] { jan, april }));

		DateRange midJanToMidFeb = new DateRange(new TimePoint(2024, 1, 15, 0, 0), new TimePoint(2024, 2, 15, 0, 0));
		// The mid-January to mid-February range overlaps January and fuses with it, while April
		// stays separate; the result comes out in start order although the input was not.
		List<DateRange> merged = DateRange.merge(new ArrayList<>(Arrays.asList(midJanToMidFeb, april, jan)));
		assertEquals(Arrays.asList(new DateRange(jan.start(), midJanToMidFeb.end()), april), merged);
	}

	@Test
	void aLongFirstRangeSwallowsAllLaterOnes()
	{
		DateRange firstHalf = new DateRange(new TimePoint(2024, 1, 1), new TimePoint(2024, 6, 30));
		DateRange feb = new DateRange(new TimePoint(2024, 2, 1), new TimePoint(2024, 2, 29));
		DateRange april = new DateRange(new TimePoint(2024, 4, 1), new TimePoint(2024, 4, 30));
		// The first half-year contains both later ranges, so merging leaves it as the only range
		// whatever the input order.
		assertEquals(Arrays.asList(firstHalf), DateRange.merge(new ArrayList<>(Arrays.asList(april, firstHalf, feb))));
	}

	@Test
	void dayRangesAbutCombineAndGapByDays()
	{
		DateRange jan = new DateRange(new TimePoint(2024, 1, 1), new TimePoint(2024, 1, 31));
		DateRange feb = new DateRange(new TimePoint(2024, 2, 1), new TimePoint(2024, 2, 29));
		DateRange june = new DateRange(new TimePoint(2024, 6, 1), new TimePoint(2024, 6, 30));

		// With whole-day bounds, the last day of one month abuts the first day of the next, as the
		// minute-precise ranges did.
		assertTrue(jan.abuts(feb));
		assertEquals(new DateRange(jan.start(), feb.end()), DateRange.combination(new DateRange[] { feb, jan }));
		// The gap runs from the day after February ends to the day before June starts, so it
		// covers March through May.
		assertEquals(new DateRange(new TimePoint(2024, 3, 1), new TimePoint(2024, 5, 31)), feb.gap(june));
	}
}
