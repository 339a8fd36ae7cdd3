package uk.co.albevex.code.RestExample;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * Spring keeps one instance by default, so the category list and endpoint are shared by all
 * requests.
 */
@RestController
public class RESTController
{
	// ----- Members
	private List<Category> m_oCategoryList;
	/**
	 * Set once in the constructor; null when the resource or key is missing, and string
	 * concatenation then turns it into "null" in request URLs.
	 */
	private String m_strProductServiceEndpoint = "";

	// ------ Methods

	/**
	 * Constructor
	 */
	public RESTController()
	{
		// Load the endpoint for the product service from JSON
		this.m_strProductServiceEndpoint =
			getResourceValue("endpoints.json", "productServiceEndpoint");

		// Construct a dummy category list and serve it
		this.m_oCategoryList = new ArrayList<Category>();
		// IDs happen to equal list positions, but lookup compares IDs, so list order does not
		// matter.
		this.m_oCategoryList.add(new Category(0, "Angling Supplies"));
		this.m_oCategoryList.add(new Category(1, "Block Paving"));
		this.m_oCategoryList.add(new Category(2, "Corner Units"));
	}

	/**
	 * Returns a list of category objects - no dependency
	 *
	 * @return List of categories
	 */
	@RequestMapping("/categories")
	public List<Category> getCategories()
	{
		return this.m_oCategoryList;
	}

	/**
	 * Get a specific Category. The context will be /category/{id}
	 *
	 * @param iCategoryID - the ID of the category to find
	 * @return Category
	 */
	@RequestMapping("/category/{id}")
	public Category getCategory (
		@PathVariable(value = "id")  int iCategoryID,
		HttpServletResponse oResponse)
	{
		// Iterate the list looking for the category with that ID
		for (Category oCategory : this.m_oCategoryList)
		{
			// Linear scan; if IDs were duplicated, the first match in list order wins.
			if (oCategory.getID() == iCategoryID)
			{
				return oCategory;
			}
		}

		// No need for 200. They ID wasn't found, so set 404
		oResponse.setStatus(HttpServletResponse.SC_NOT_FOUND);
		// The 404 set above is what signals absence; the null return gives an empty body.
		return null;
	}

	/**
	 * Get a list of products
	 *
	 * @param oHTTPResponse
	 * @return JSON object
	 */
	@RequestMapping("/products")
	public JsonNode getProducts (HttpServletResponse oHTTPResponse)
	{
		// Macro-Method setup.
		RestTemplate oRESTTemplate = new RestTemplate();

		// Construct the objects which will handle the JSON response
		ObjectMapper oObjMapper = new ObjectMapper();
		// Every early return hands back this empty object, so clients get {} rather than no body.
		JsonNode oResponseRoot = oObjMapper.createObjectNode();

		// Make the request
		ResponseEntity<String> oHTTPResponseEntity = null;
		try
		{
			System.out.println("Endpoint: " + this.m_strProductServiceEndpoint + "/products");
			oHTTPResponseEntity =
					oRESTTemplate.getForEntity(
						this.m_strProductServiceEndpoint + "/products",
						String.class
					);
		}
		catch (ResourceAccessException exException)
		{
			System.out.println(
				"Downstream dependency failure. Service offline? " +
				exException.getMostSpecificCause()
			);
			// ResourceAccessException covers I/O failures such as a refused connection or timeout;
			// these are reported as 424 Failed Dependency.
			oHTTPResponse.setStatus(HttpStatus.FAILED_DEPENDENCY.value());
			return oResponseRoot;
		}

		// Anything else. Report it as not found.
		catch (Exception exException)
		{
			System.out.println("Other Exception caught: " + exException.getMessage());
			// Any other exception lands here, including RestTemplate's errors for 4xx or 5xx
			// downstream replies, and maps to 404.
			oHTTPResponse.setStatus(HttpStatus.NOT_FOUND.value());
			return oResponseRoot;
		}

		// Check for a good response
		if (oHTTPResponse.getStatus() == HttpStatus.OK.value())
		{
			// Convert the JSON to an object
			try
			{
				// If parsing throws, the empty object node is returned as a 424 Failed Dependency.
				oResponseRoot = oObjMapper.readTree(oHTTPResponseEntity.getBody());
			}
			catch (Exception exException)
			{
				oHTTPResponse.setStatus(HttpStatus.FAILED_DEPENDENCY.value());
			}
		}

		return oResponseRoot;
	}

	/**
	 * Get a specific product. Proxied from Product Service. The context will be /product/{id}
	 *
	 * @param iProductID
	 * @param oHTTPResponse
	 * @return JSON object
	 */
	@RequestMapping("/product/{id}")
	public JsonNode getProduct (
		@PathVariable(value = "id") int iProductID,
		HttpServletResponse oHTTPResponse)
	{
		// Macro-Method setup.
		RestTemplate oRESTTemplate = new RestTemplate();

		// Construct the objects which will handle the JSON response
		ObjectMapper oObjMapper = new ObjectMapper();
		JsonNode oResponseRoot = oObjMapper.createObjectNode();

		// Make the request
		ResponseEntity<String> oHTTPResponseEntity = null;
		try
		{
			// The id is bound as an int, so a non-numeric path fails before this method runs.
			oHTTPResponseEntity =
					oRESTTemplate.getForEntity(
						this.m_strProductServiceEndpoint + "/product/" + iProductID,
						String.class
					);
		}
		catch (ResourceAccessException exException)
		{
			System.out.println(
				"Downstream dependency failure. Service offline? " +
				exException.getMostSpecificCause()
			);
			oHTTPResponse.setStatus(HttpStatus.FAILED_DEPENDENCY.value());
			return oResponseRoot;
		}
		// Anything else. Report it as not found.
		catch (Exception exException)
		{
			System.out.println("Other Exception caught: " + exException.getMessage());
			oHTTPResponse.setStatus(HttpStatus.NOT_FOUND.value());
			return oResponseRoot;
		}

		// Check for a good response
		if (oHTTPResponse.getStatus() == HttpStatus.OK.value())
		{
			// Convert the JSON to an object
			try
			{
				oResponseRoot = oObjMapper.readTree(oHTTPResponseEntity.getBody());
			}
			catch (Exception exException)
			{
				oHTTPResponse.setStatus(HttpStatus.FAILED_DEPENDENCY.value());
			}
		}

		return oResponseRoot;
	}

	/**
	 * Reads a JSON file from the classpath root and returns the key's value as text, or null when
	 * the file, the JSON or the key is absent.
	 */
	private String getResourceValue(String strResource, String strKey)
	{
		// Read our JSON file
		ObjectMapper oObjMapper = new ObjectMapper();
		JsonNode oEndpointValue = null;

		try
		{
			JsonNode oEndpoints = oObjMapper.readTree(
				getClass().getResourceAsStream("/" + strResource));

			// Parse out the value of the key we're looking for
			oEndpointValue = oEndpoints.get(strKey);
		}

		// Bang
		catch (Exception exException)
		{
			System.out.println(
				"Exception caught parsing JSON. Invalid JSON Provided? " +
				exException.getMessage()
			);
		}

		// Indicate to the caller the key didn't exist
		if (oEndpointValue == null)
		{
			return null;
		}
		else
		{
			// For object or array nodes asText yields an empty string, so only scalar values are
			// useful here.
			return oEndpointValue.asText();
		}
	}
}
