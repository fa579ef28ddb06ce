package unnamed;

///////////////////////////////////////////////////////////////////////////////
//
//  EntryCursor  --  API a query returns from a layer source.
//
//  The existence of hasNext separates the calculation of the next
//   object from the return of it.
//
///////////////////////////////////////////////////////////////////////////////

/**
 * EntryCursor is a contract for returning a group of Renderable objects,
 * such as objects inside a rectangle.
 */

public interface EntryCursor
{
	/**
	 * @return True if the query has results to return.
	 */

    boolean hasNext();

	/**
	 * @return If there are any results left in the the query, the next
	 *  such object.
	 */

    Renderable next();
}
