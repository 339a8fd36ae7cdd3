/*
 * STAND-IN for the downstream product service, which this project can't have. It is not part of
 * RestExample: a small working replacement, plain JDK, so that RESTController's /products and
 * /product/{id} have something to proxy to.
 *
 * Start:  java stubs/ProductService.java [file]    (listens on port 8081)
 * Reads one "id,name" a line from the file (default stubs/products.csv) and answers
 * GET /products with all of them in file order, GET /product/{id} with one, or 404.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ProductService
{
	// ---- Members
	private static final int PORT = 8081;
	private static final List<String[]> m_oProductList = new ArrayList<String[]>();

	// ---- Methods
	public static void main(String[] args) throws IOException
	{
		String strFile = (args.length > 0) ? args[0] : "stubs/products.csv";

		// Each line holds an id, then the name up to the end of the line
		for (String strLine : Files.readAllLines(Path.of(strFile), StandardCharsets.UTF_8))
		{
			String[] arrFields = strLine.split(",", 2);
			if (arrFields.length == 2)
			{
				m_oProductList.add(new String[] { arrFields[0].trim(), arrFields[1].trim() });
			}
		}

		HttpServer oServer = HttpServer.create(new InetSocketAddress(PORT), 0);
		oServer.createContext("/", ProductService::handle);
		oServer.start();
		System.out.println("Product service stand-in on port " + PORT + " with "
			+ m_oProductList.size() + " products from " + strFile);
	}

	private static void handle(HttpExchange oExchange) throws IOException
	{
		String strPath = oExchange.getRequestURI().getPath();
		String strBody = null;

		if (strPath.equals("/products"))
		{
			StringBuilder oBuilder = new StringBuilder("[");
			for (String[] arrProduct : m_oProductList)
			{
				oBuilder.append(oBuilder.length() > 1 ? "," : "").append(toJSON(arrProduct));
			}
			strBody = oBuilder.append("]").toString();
		}
		else if (strPath.startsWith("/product/"))
		{
			String strID = strPath.substring("/product/".length());
			for (String[] arrProduct : m_oProductList)
			{
				if (arrProduct[0].equals(strID))
				{
					strBody = toJSON(arrProduct);
					break;
				}
			}
		}

		byte[] arrBytes = (strBody == null ? "" : strBody).getBytes(StandardCharsets.UTF_8);
		oExchange.getResponseHeaders().set("Content-Type", "application/json");
		oExchange.sendResponseHeaders(strBody == null ? 404 : 200, arrBytes.length == 0 ? -1 : arrBytes.length);
		try (OutputStream oStream = oExchange.getResponseBody())
		{
			oStream.write(arrBytes);
		}
	}

	private static String toJSON(String[] arrProduct)
	{
		String strName = arrProduct[1].replace("\\", "\\\\").replace("\"", "\\\"");
		return "{\"id\":" + arrProduct[0] + ",\"name\":\"" + strName + "\"}";
	}
}
