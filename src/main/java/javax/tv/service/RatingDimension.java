package javax.tv.service;

/**
 * A content rating dimension.
 */
public interface RatingDimension {
}
