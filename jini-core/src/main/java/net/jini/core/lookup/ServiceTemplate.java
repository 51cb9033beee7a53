package net.jini.core.lookup;

import java.io.Serializable;

import net.jini.core.entry.Entry;

/**
 * What a lookup looks for. A service matches when its id equals
 * serviceID (if not null), its proxy is an instance of every class in
 * serviceTypes (if not null), and each template in attributeSetTemplates
 * (if not null) matches at least one of its attribute sets.
 */
public class ServiceTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	public ServiceID serviceID;
	public Class[] serviceTypes;
	public Entry[] attributeSetTemplates;

	public ServiceTemplate(ServiceID serviceID, Class[] serviceTypes,
			       Entry[] attrSetTemplates) {
		this.serviceID = serviceID;
		this.serviceTypes = serviceTypes;
		this.attributeSetTemplates = attrSetTemplates;
	}
}
