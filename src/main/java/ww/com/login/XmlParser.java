/*
 * Parses the XML replies of the login and version-check services with a DOM builder whose factory
 * first has DOCTYPE declarations switched off. GetLoginStatus reduces a login reply to an integer
 * code, and getVersionStatus fills a SoftwareApplicationStatus. Both read element text through
 * getCharacterDataFromElement and turn any exception into a fixed error value instead of throwing.
 */
package ww.com.login;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlParser {
	/*
	 * Parse the login response and return 1 on success, 0 for a user
	 * still to register, -1 on failure and -2 on a parse error
	 */
	public int GetLoginStatus(String loginStatus) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disallowDoctype(factory);
		int Status = -2;
		try {
            boolean loginSuccess = false;
            boolean isRegisterUser = false;
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource();
			
            // Cuts out the first LoginServiceStatus element and drops anything around it; if
            // either tag is missing, the substring or the parse throws and the result is -2.
            String s = loginStatus.substring(loginStatus.indexOf("<LoginServiceStatus>"), loginStatus.indexOf("</LoginServiceStatus>")+"</LoginServiceStatus>".length());
			
            is.setCharacterStream(new StringReader(s));
            Document doc = builder.parse(is);
            NodeList nodes1 = doc.getElementsByTagName("LoginServiceStatus");
			// The flags only ever turn on, so a status of 1 or an Id of 4 in any matching element
			// counts.
			for (int i = 0; i < nodes1.getLength(); i++) {
                Element element1 = (Element) nodes1.item(i);

                NodeList name1 = element1.getElementsByTagName("LoginStatus");
                
                // A missing LoginStatus element makes line1 null and the text read throw, giving
                // -2.
                Element line1 = (Element) name1.item(0); 
                String LoginStatusString = getCharacterDataFromElement(line1);
                
                if(LoginStatusString.equalsIgnoreCase("1")){
                	loginSuccess = true;
                }
                
                NodeList nameID = element1.getElementsByTagName("Id");
                Element lineID = (Element) nameID.item(0); 
                // Id is optional; only when present with text 4 is the user marked for
                // registration.
                if(lineID != null){
                String LoginID = getCharacterDataFromElement(lineID);
                
                if(LoginID.equalsIgnoreCase("4")){
                	isRegisterUser = true;
                }
                }
			}
			
            // For example LoginStatus 1 with Id 4 gives 0, LoginStatus 1 with no Id gives 1, and
            // LoginStatus 0 gives -1 whatever the Id.
            if(loginSuccess){
            	if(isRegisterUser){
            		Status = 0;
            	}else{
            		Status = 1;
            	}
            	
            }else{
            	Status = -1;
            }
        
        } catch (Exception e) {
        	Status = -2;
            
        }
		
		
		return Status;
	}
	
	
	/**
	 * Returns 4 when anything throws, including a missing status element or a non-numeric status.
	 * A non-empty Message is kept as the status's message.
	 */
	public  SoftwareApplicationStatus getVersionStatus (String versionMessage)
	{

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				disallowDoctype(factory);
		        SoftwareApplicationStatus softwareApplicationStaus = new SoftwareApplicationStatus();
		        try {
		            DocumentBuilder builder = factory.newDocumentBuilder();
		            InputSource is = new InputSource();
		            is.setCharacterStream(new StringReader(versionMessage));
		            Document doc = builder.parse(is);
		            NodeList nodes1 = doc.getElementsByTagName("SoftwareApplicationStatus");
		    			// Each matching element is applied in order, so a later status or message
		    			// overwrites an earlier one; with no match the fresh object is returned
		    			// unchanged.
		    			for (int i = 0; i < nodes1.getLength(); i++) {
		                    Element element1 = (Element) nodes1.item(i);

		                    NodeList name1 = element1.getElementsByTagName("status");
		                    
		                    Element line1 = (Element) name1.item(0); 
		                    // Empty status text leaves the object's status as constructed instead
		                    // of setting it.
		                    if (!getCharacterDataFromElement(line1).equalsIgnoreCase("")) 
		                    {
		                    	softwareApplicationStaus.setStatus(Integer.parseInt(getCharacterDataFromElement(line1)));
		                    }
		                    
		                    name1 = element1.getElementsByTagName("Message");
		                    line1 = (Element) name1.item(0); 
		                    // Message is optional, unlike status, so it is null-checked before
		                    // reading.
		                    if (line1!=null)
		                    {
								if (!getCharacterDataFromElement(line1).equalsIgnoreCase("")) 
								{
									softwareApplicationStaus.setMessage(getCharacterDataFromElement(line1));
								}
		                    }
		    			}
		        } catch (Exception e) {
		        	softwareApplicationStaus.setStatus(4);
		        }
		    	return softwareApplicationStaus;
	}
	
	
	/*
	 * Rejects DOCTYPE declarations so no external entities are resolved
	 */
	private static void disallowDoctype(DocumentBuilderFactory factory) {
		try {
			// With the feature set, any input carrying a DOCTYPE fails to parse, which the callers
			// turn into -2 or 4.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the parser does not support this feature
		}
	}
	
	
	/*
	 * Retrieves character data from w3c element node
	 */
	public static String getCharacterDataFromElement(Element e) {
		// Reads only the first child, and any CharacterData there (text, CDATA or a comment) is
		// returned as is; no child or an element first gives an empty string, and a null element
		// throws NullPointerException.
		Node child = e.getFirstChild();
		String data = "";
		
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			data = cd.getData();
		}

		return data;
	}
}
