package com.obdavik.tech.general.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class RandomService {

	private static Random s_random = new Random();

	/**
	 * Both ends are included, so rand(1, 100) gives 1 to 100.
	 */
	public static int rand(int min, int max) {
		return min + s_random.nextInt(max - min + 1);
	}

	/**
	 * Shuffles the array in place.
	 */
	public static void shuffle(Object[] array) {
		Collections.shuffle(Arrays.asList(array), s_random);
	}
}
