/*
 * Exercises the application's REST endpoints through MockMvc against the full Spring context. The
 * category tests check fixed data that the application serves itself. The product tests start a
 * short-lived JDK HTTP server on port 8081 to act as the downstream service, and check that its
 * answers are relayed. A run with nothing listening on 8081 expects 424 Failed Dependency.
 */
package uk.co.albevex.code.RestExample;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Runs the application as Spring joins it; the product tests put their own downstream on port
 * 8081, where endpoints.json points.
 */
@SpringBootTest
@AutoConfigureMockMvc
public class RESTControllerTest
{
	// ---- Members
	@Autowired
	private MockMvc m_oMockMvc;

	// ---- Categories
	@Test
	public void categoriesListsAllThree() throws Exception
	{
		// Indices 0 and 2 are checked, so this also pins the order of the list, not just its size
		// of three.
		this.m_oMockMvc.perform(get("/categories"))
			.andExpect(status().isOk())
			.andExpect(jsonPath("$.length()").value(3))
			.andExpect(jsonPath("$[0].id").value(0))
			.andExpect(jsonPath("$[0].name").value("Angling Supplies"))
			.andExpect(jsonPath("$[2].name").value("Corner Units"));
	}

	@Test
	public void categoryFoundByIDOrNotFound() throws Exception
	{
		this.m_oMockMvc.perform(get("/category/1"))
			.andExpect(status().isOk())
			.andExpect(jsonPath("$.id").value(1))
			.andExpect(jsonPath("$.name").value("Block Paving"));

		// An unknown category id gives 404 with an empty body, unlike the product endpoints, which
		// answer with {}.
		this.m_oMockMvc.perform(get("/category/99"))
			.andExpect(status().isNotFound())
			.andExpect(content().string(""));
	}

	// ---- Products
	@Test
	public void productsProxiedFromDownstream() throws Exception
	{
		// Binding fails with an exception if port 8081 is already in use, for example by another
		// downstream process, so the test cannot run alongside one.
		HttpServer oDownstream = HttpServer.create(new InetSocketAddress("localhost", 8081), 0);
		oDownstream.createContext("/", oExchange ->
		{
			String strPath = oExchange.getRequestURI().getPath();
			// Only these two paths get a body. Any other path leaves null, which gives a 404.
			String strBody =
				strPath.equals("/products") ? "[{\"id\":7,\"name\":\"Test Trowel\"}]" :
				strPath.equals("/product/7") ? "{\"id\":7,\"name\":\"Test Trowel\"}" : null;
			byte[] arrBytes = (strBody == null ? "" : strBody).getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpExchange that no response body follows.
			oExchange.sendResponseHeaders(strBody == null ? 404 : 200, strBody == null ? -1 : arrBytes.length);
			try (OutputStream oStream = oExchange.getResponseBody())
			{
				oStream.write(arrBytes);
			}
		});
		oDownstream.start();

		try
		{
			this.m_oMockMvc.perform(get("/products"))
				.andExpect(status().isOk())
				.andExpect(content().json("[{\"id\":7,\"name\":\"Test Trowel\"}]", true));

			this.m_oMockMvc.perform(get("/product/7"))
				.andExpect(status().isOk())
				.andExpect(content().json("{\"id\":7,\"name\":\"Test Trowel\"}", true));

			// The downstream answers 404 for id 8, and the application passes that on as 404 with
			// an empty JSON object.
			this.m_oMockMvc.perform(get("/product/8"))
				.andExpect(status().isNotFound())
				.andExpect(content().json("{}", true));
		}
		finally
		{
			// Stopping in finally frees port 8081 even when an expectation fails, so the test
			// expecting no downstream is not answered by a leftover server.
			oDownstream.stop(0);
		}
	}

	@Test
	public void productsWithoutDownstreamFailDependency() throws Exception
	{
		// Relies on nothing listening on 8081, so the application cannot reach the downstream and
		// answers 424 with {}.
		this.m_oMockMvc.perform(get("/products"))
			.andExpect(status().isFailedDependency())
			.andExpect(content().json("{}", true));
	}
}
