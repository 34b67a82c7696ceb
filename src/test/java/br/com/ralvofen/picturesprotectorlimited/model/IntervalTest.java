package br.com.ralvofen.picturesprotectorlimited.model;

import static org.junit.Assert.assertEquals;

import br.com.ralvofen.picturesprotectorlimited.model.Interval.TimeUnit;

import org.junit.Test;

public class IntervalTest {

    @Test
    public void countsInMinutesAndMilliseconds() {
        assertEquals(1440L, new Interval(24, TimeUnit.HOUR).getRunInterval());
        assertEquals(10L, new Interval(10, "MINUTE").getRunInterval());
        assertEquals(0L, new Interval(30, TimeUnit.SECOND).getRunInterval());
        assertEquals(30000L, new Interval(30, TimeUnit.SECOND).toMillis());
        assertEquals(86400000L, new Interval(24, TimeUnit.HOUR).toMillis());
    }
}
