/*
 * Boots the Spring Boot application from main, forwarding command-line arguments so the framework
 * can read them.
 */
package uk.co.albevex.code.RestExample;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class RestExampleDriver
{
	public static void main(String[] args)
	{
		SpringApplication.run(RestExampleDriver.class, args);
	}
}
