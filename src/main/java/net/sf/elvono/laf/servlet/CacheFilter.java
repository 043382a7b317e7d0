/*
 * Servlet filter for cache-prefixed resource URLs. It takes the path below the context, removes
 * the cache prefix, adds long-lived caching headers and forwards the request to the remaining
 * path. The filter chain is not continued; the forward serves the resource instead.
 */
package net.sf.elvono.laf.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Ajoute les en-têtes de cache et redirige vers la ressource sans le préfixe "cache/...".
 */
public class CacheFilter implements Filter {
	 private static final boolean DEBUG = false;

	    @Override
	    public void destroy() {}

	    @Override
	    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)throws IOException, ServletException {

	    	
	        HttpServletRequest httpRequest = (HttpServletRequest)request;
	        HttpServletResponse httpResponse = (HttpServletResponse)response;
	          
	        // The context path is removed because getRequestDispatcher resolves a leading slash
	        // against the context root.
	        String oldRequestURI = httpRequest.getRequestURI().substring(httpRequest.getContextPath().length());
	        // This strips the first "cache/" plus any digits, dashes, backslashes and slashes
	        // after it. For example, "/cache/12-3/img/a.png" becomes "/img/a.png".
	        String requestURI = oldRequestURI.replaceFirst("cache/[\\d-]*()\\\\*/*", "$1");
	        
	        // The same number is used as milliseconds for Expires and, divided by 1000, as seconds
	        // for max-age, which gives max-age=1471228.
	        long expires = 1471228928L ;
	        
	        httpResponse.addDateHeader("Expires", System.currentTimeMillis() + expires );
	        httpResponse.addHeader("Cache-Control", "max-age=" + (expires / 1000) );
	        // Using addHeader rather than setHeader keeps both Cache-Control values as separate
	        // headers.
	        httpResponse.addHeader("Cache-Control", "public");
	        httpResponse.addHeader("Vary","Accept-Encoding");
	        
	        // Headers are added before forwarding so they are present when the target resource
	        // writes the response.
	        request.getRequestDispatcher(requestURI).forward(request, response);
	        
	    }

	    @Override
	    public void init(FilterConfig config) throws ServletException {
	    	             System.out.println("Init cache filter");
	    }

}
