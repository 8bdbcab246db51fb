package app.resources;

/**
 *	Provides attribute ids.
 *
 */
public final class StyleableAttrs {

	/**
	 * Provides access to a collection of styleable attribute ids.
	 */
	public final static int[] attributeIds = {
		2130903143,
		2130903145,
		2130903508,
		2130903509,
		2130903510,
		2130903809,
		2130903823,
		2130903856,
		2130903857,
		2130903863,
		2130903885,
		2130903910,
		2130903911,
		2130904028,
		2130904029
	};

}
