/*
 * Stand-in for the platform's entrance extension point: a servlet filter that the platform's web
 * server puts in front of its endpoints. Implementations are found with java.util.ServiceLoader.
 */
package kd.bos.service.web.filter;

import javax.servlet.Filter;

public interface EntranceExtensionFilter extends Filter {
}
