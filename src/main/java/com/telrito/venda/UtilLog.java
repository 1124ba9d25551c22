/*
 * Sends error reports to one SLF4J logger, either an exception with its stack trace or a plain
 * message.
 */
package com.telrito.venda;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UtilLog {

	private static Logger logger = LoggerFactory.getLogger(UtilLog.class);
	
	public static void erro(Exception e) {		
		logger.error("Erro : ",e);
	}
	
	public static void erro(String mensagem) {
		logger.error("Erro : {}",mensagem);
	}
	
	
}
