/*
 * Stand-in for the monitoring vendor's exception class, which comes with its client library and is
 * served by no registry. The stand-in client never throws it.
 */
package tv.agama.emp.client.exception;

public class AgamaException extends Exception {
	private static final long serialVersionUID = 1L;
}
