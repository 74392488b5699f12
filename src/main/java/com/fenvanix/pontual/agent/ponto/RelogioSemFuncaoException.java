/*
 * Subclass of PontualException with no members, so callers can catch it separately.
 */
package com.fenvanix.pontual.agent.ponto;

import com.fenvanix.pontual.agent.PontualException;

public class RelogioSemFuncaoException extends PontualException {

}
