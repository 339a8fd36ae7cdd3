/*
 * Holds a fixed integer ID and name; both are set once in the constructor and only read
 * afterwards.
 */
package uk.co.albevex.code.RestExample;

public class Category
{
	// ---- Members
	private int m_iID;
	private String m_strCategoryName = "";

	//---- Constructor
	public Category(int iCategoryID, String strCategoryName)
	{
		this.m_iID = iCategoryID;
		this.m_strCategoryName = strCategoryName;
	}

	public int getID()
	{
		return this.m_iID;
	}

	public String getName()
	{
		return this.m_strCategoryName;
	}

}
