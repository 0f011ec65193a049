package com.cl.bdj.titleinfo;

import javax.tv.service.RatingDimension;

/**
 * A rating dimension, known by its name.
 */
public class RatingDimensionImp implements RatingDimension {
	private String m_strName;

	public RatingDimensionImp(String name) {
		m_strName = name;
	}

	public String toString() {
		return m_strName;
	}
}
