/*
 * Runs the SQL held in one init XML file and then marks that file as done. doExec parses the file
 * with external entities and external DTD loading switched off. It returns early if skipping is
 * allowed and the root's skip attribute is true, or if its executed attribute is already true.
 * Otherwise it passes each "sqls" child's statements to doExecSql and every other child to
 * parseNode, in document order. Only after all children succeed does setInitExecuted write
 * executed="true" back into the file, so a later run skips it, while any failure is wrapped in a
 * RuntimeException naming the file and leaves it unmarked.
 */
package com.aldetia.init;

import com.aldetia.util.io.Closer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.util.StringUtils;

/**
 * Xml数据初始化，执行sql类型的数据初始化
 * 
 * 如果错误，解决后可修改对应xml中的
 * 根节点上的executed为false或删除该属性，再次执行时将重新进行初始化操作
 */
public abstract class SQLXmlInitExecutor extends XmlInitExecutor {
	
	/** 文件默认编码 */
	private static final String FILE_ENCODING ="UTF-8";

	/** 跳过属性名称 */
	protected static final String ATTR_SKIP_NAME = "skip";
	/** 已执行的属性名称 */
	protected static final String ATTR_EXECUTED_NAME = "executed";
	
	/** 是否允许跳过初始化 */
	private boolean allowSkipInit = true;
	
	private String fileEncoding = FILE_ENCODING;
	
	public boolean isAllowSkipInit() {
		return allowSkipInit;
	}

	public void setAllowSkipInit(boolean allowSkipInit) {
		this.allowSkipInit = allowSkipInit;
	}
	

	public String getFileEncoding() {
		return fileEncoding;
	}

	public void setFileEncoding(String fileEncoding) {
		this.fileEncoding = fileEncoding;
	}

	/**
	 * 执行
	 */
	@Override
	protected void doExec(File xmlFile) {
        InputStream is = null;
        Document doc = null;
        try {
        	//解析Xml
        	SAXReader xmlReader = new SAXReader();
        	xmlReader.setValidation(false);
        	//不加载外部实体
        	xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            is = new FileInputStream(xmlFile);
            // Sets the encoding used to read the input stream, taken from fileEncoding.
            xmlReader.setEncoding(this.fileEncoding);
            doc = xmlReader.read(is);
			Element initNode = doc.getRootElement();
			
			//是否跳过初始化操作
			if(isAllowSkipInit() && isSkipInit(initNode, xmlFile)) {
				logger.info("跳过初始化文件：" + xmlFile.getPath());
				return;
			}
			
			//初始化操作已执行过，不重复执行
			if(isExecuted(initNode)) {
				logger.info("跳过已执行过的初始化文件：" + xmlFile.getPath());
				return;
			}
			
        	// Children run in the order they appear, so a later "sqls" block can rely on the work
        	// of an earlier one.
        	Iterator<Element> ite = initNode.elementIterator();
	        while(ite.hasNext()) {
	        	Element node = ite.next();
	        	String name = node.getName();
	        	if("sqls".equals(name)) {
	        		Attribute attr = node.attribute("description");
	        		if(attr != null) {
		        		String desc = attr.getText();
		        		if(StringUtils.hasText(desc)) {
		        			logger.debug("开始初始化数据：" + desc);
		        		}
	        		}
	        		
	        		//执行sql
	        		this.parseSQLNode(node);
	        	}else {
	        		this.parseNode(node);
	        	}
	        }
	        // The input is closed before setInitExecuted opens the same path for writing; the
	        // finally block closes it once more through Closer.
	        is.close();
	        
	        //执行完后设置为已执行，方便下次不需要在执行
	        this.setInitExecuted(xmlFile, doc);
        }catch (Exception e) {
        	throw new RuntimeException("解析文件【" + xmlFile.getPath() + "】时发生错误" , e);
		}finally{
			Closer.close(is);
		}
	}
	
	/**
	 * 把Xml的root添加executed的属性
	 * 
	 * @param xmlFile
	 * @param doc
	 */
	protected void setInitExecuted(File xmlFile, Document doc) {
		XMLWriter xmlWriter = null;
		try {
			// The whole file is rewritten without reformatting, so the statements stay as written.
			OutputFormat fmt = new OutputFormat(); 
			fmt.setEncoding(this.getFileEncoding());
			xmlWriter = new XMLWriter(new OutputStreamWriter(new FileOutputStream(xmlFile),this.getFileEncoding()),fmt);  
			// An existing executed attribute is overwritten, so a file reset to executed="false"
			// becomes "true" again after a successful run.
			Attribute attr = doc.getRootElement().attribute(ATTR_EXECUTED_NAME);
			if(attr != null) {
				attr.setText("true");
			}else {
				doc.getRootElement().addAttribute(ATTR_EXECUTED_NAME, "true");
			}
			xmlWriter.write(doc);
		}catch (Exception e) {
			throw new RuntimeException("写入文件【" + xmlFile.getPath() + "】已执行初始化时发生错误" , e);
        }finally {
        	if(xmlWriter != null) {
        		try {
        			// An error while closing is ignored, so it cannot replace the outcome of the
        			// write.
        			xmlWriter.close();
				} catch (Exception e) {}
        	}
        }
	}
	
	/**
	 * 是否跳过初始化该文件
	 * 
	 * @param initNode
	 * @param xmlFile
	 * @return
	 */
	protected boolean isSkipInit(Element initNode, File xmlFile) {
		Attribute skipAttr = initNode.attribute(ATTR_SKIP_NAME);
		if(skipAttr != null) {
			String skipValue = skipAttr.getText();
			if(StringUtils.hasText(skipValue)) {
				// Boolean.valueOf is true only for "true" in any letter case, so values such as
				// "yes" or "1" do not skip, and a missing or blank attribute gives false.
				return Boolean.valueOf(skipValue);
			}
		}
		return false;
	}
	
	/**
	 * 当前数据文件是否已经执行过sql语句
	 * 
	 * @param initNode
	 * @return
	 */
	protected boolean isExecuted(Element initNode) {
		Attribute execAttr = initNode.attribute(ATTR_EXECUTED_NAME);
		if(execAttr != null) {
			String executedValue = execAttr.getText();
			if(StringUtils.hasText(executedValue)) {
				return Boolean.valueOf(executedValue);
			}
		}
		return false;
	}
	
	/**
	 * 解析SQL结点
	 * 
	 * @param sqlNode
	 */
	protected void parseSQLNode(Element sqlNode) {
		// Takes only direct children, whatever their tag names, and trims each text; an empty
		// "sqls" node passes an empty list to doExecSql.
		List<Element> sqlEles = sqlNode.elements();
		List<String> sqls = new ArrayList<String>(sqlEles.size());
		for(Element sqlEle : sqlEles) {
			sqls.add(sqlEle.getText().trim());
		}
		this.doExecSql(sqls);
	}
	
	/**
	 * 执行SQL语句
	 * 
	 * @param sqls
	 */
	protected abstract void doExecSql(List<String> sqls);
	
	/**
	 * 自定义的一些解析操作
	 * 
	 * @param node
	 */
	protected void parseNode(Element node) {
		//subclass implement
	}
	
}
