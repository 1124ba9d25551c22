/*
 * Lists fuel and service product kinds. Depending on the constructor used, each constant carries a
 * display description plus an integration description, two external integer identifiers and an ANP
 * code. The three static lookups scan values() in declaration order and return the first match, or
 * null when nothing matches, so the order of constants settles any tie. Constants built with fewer
 * arguments keep Java defaults: null for the missing strings and 0 for the missing identifiers.
 */
package com.telrito.venda.com.telrito.venda.dto;

import org.apache.commons.lang3.StringUtils;

public enum EnumModalidadeProdutoServico {
	GASOLINA("Gasolina", "1-GASOLINA COM",1,2382,"320102001"),	
	GASOLINA_ADITIVADA("Gasolina Aditivada", "4-GASOLINA ADI",3,2383,"320102002"),
	GASOLINA_PODIUM("Gasolina Podium","",-1,2384),
	GASOLINA_PREMIUM("Gasolina Premium","",-1,14601),
	ETANOL("Etanol", "2-ETANOL",2,2387,"810101001"),
	DIESEL("Diesel S500", "3-DIESEL",4,2394,"820101012"),
	DIESEL_S500_ADITIVADO("Diesel S500 Aditivado","",-1,2386),
	DIESEL_ADITIVADO("Diesel S10", "5-DIESEL S-10", 5,8777,"820101034"),
	DIESEL_S10_ADITIVADO("Diesel S10 Aditivado","",-1,16846),
	/**
	 * Built from the description alone, so both identifiers are 0 and obterEnumPorCodigo(0)
	 * returns this constant, the first declared with 0.
	 */
	TROCA_OLEO("Troca de Oleo"),
	ARLA32("Arla 32","",-1,14159),
	GNV("G.N.V.","",-1,2452),
	QUEROSENE("Querosene","",-1,2449),	
	OUTRO("Outro");

	private String descricao;
	private String descricaoIntegracao;
	private int identificadorExternoProdutoKurujao;
	private int identificadorExternoProdutoSim;
	private String codigoAnp;

	private EnumModalidadeProdutoServico(String descricao){
		this.descricao = descricao;
	}
	
	private EnumModalidadeProdutoServico(String descricao, String descricaoIntegracao, int codigoKurujao){
		this.descricao = descricao;
		this.descricaoIntegracao = descricaoIntegracao;
		this.identificadorExternoProdutoKurujao = codigoKurujao;
	}
	
	private EnumModalidadeProdutoServico(String descricao, String descricaoIntegracao, int codigoKurujao, int codigoSim){
		this.descricao = descricao;
		this.descricaoIntegracao = descricaoIntegracao;
		this.identificadorExternoProdutoKurujao = codigoKurujao;
		this.identificadorExternoProdutoSim = codigoSim;
	}
	
	private EnumModalidadeProdutoServico(String descricao, String descricaoIntegracao, int codigoKurujao, int codigoSim, String codigoAnp){
		this.descricao = descricao;
		this.descricaoIntegracao = descricaoIntegracao;
		this.identificadorExternoProdutoKurujao = codigoKurujao;
		this.identificadorExternoProdutoSim = codigoSim;
		this.codigoAnp = codigoAnp;
	}
	
	/**
	 * Matches by substring, not equality, and the first hit wins: "DIESEL" returns DIESEL because
	 * "3-DIESEL" comes before "5-DIESEL S-10". A null argument makes String.contains throw
	 * NullPointerException.
	 */
	public static EnumModalidadeProdutoServico obterEnumPorDescricao(String combustivel) {
		for(EnumModalidadeProdutoServico e : values()){
		// entries built with only a description have no integration description
		if(e.getDescricaoIntegracao() != null && e.getDescricaoIntegracao().contains(combustivel))
			return e;
		}
		return null;
	}
	
	/**
	 * Blank codes are skipped before contains is called, since unset codes are null. Matching is
	 * by substring, so "320102001" finds GASOLINA, and so would the shorter "3201020".
	 */
	public static EnumModalidadeProdutoServico obterEnumPorCodigoAnp(String codigoAnp) {
		for(EnumModalidadeProdutoServico e : values()){
			if(StringUtils.isNotBlank(e.getCodigoAnp()))
			if(e.getCodigoAnp().contains(codigoAnp))
				return e;
		}
		return null;
	}
	
	/**
	 * Each constant's first identifier is tested before its second. The Integer argument is
	 * unboxed against the int getters, so values are compared, not references. A null argument
	 * skips every test and ends in null.
	 */
	public static EnumModalidadeProdutoServico obterEnumPorCodigo(Integer identificadorExternoProduto) {
		for(EnumModalidadeProdutoServico e : values()){
			if(identificadorExternoProduto != null){
				if(e.getIdentificadorExternoProdutoKurujao() == identificadorExternoProduto){
					return e;
				}else if(e.getIdentificadorExternoProdutoSim() == identificadorExternoProduto){
					return e;
				}
			}
		}
		return null;
	}
	
	public int getIdentificadorExternoProdutoKurujao() {
		return identificadorExternoProdutoKurujao;
	}

	public String getDescricao() {
		return descricao;
	}
	
	public String getCodigoAnp() {
		return codigoAnp;
	}

	public String getDescricaoIntegracao() {
		return descricaoIntegracao;
	}

	public int getIdentificadorExternoProdutoSim() {
		return identificadorExternoProdutoSim;
	}

	/**
	 * Enum constants are single shared instances, so this change is seen by every holder of the
	 * constant and by later obterEnumPorCodigo calls.
	 */
	public void setIdentificadorExternoProdutoSim(int identificadorExternoProdutoSim) {
		this.identificadorExternoProdutoSim = identificadorExternoProdutoSim;
	}
}
