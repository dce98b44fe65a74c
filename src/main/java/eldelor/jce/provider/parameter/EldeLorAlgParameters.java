/*
 * Abstract, package-private AlgorithmParametersSpi base that adds no state or behaviour.
 */
package eldelor.jce.provider.parameter;

import java.security.AlgorithmParametersSpi;

abstract class EldeLorAlgParameters extends AlgorithmParametersSpi {
	public EldeLorAlgParameters() {
		super();
	}
}
