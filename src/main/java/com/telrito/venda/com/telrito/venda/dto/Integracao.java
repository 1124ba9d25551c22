/*
 * Holds the data of one sale: identifiers for the sale, company, employee, group and client, the
 * employee's credentials, customer contact data, the fuel description, and the sale and discount
 * amounts. The class has no logic, and every field is reached through a plain getter and setter.
 * The Gson @Expose marks decide which fields a Gson instance set to exclude unannotated fields
 * writes and reads. data, hora, codigoEmpresa and modalidadeProduto carry no mark and are left out
 * of such JSON.
 */
package com.telrito.venda.com.telrito.venda.dto;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;
import java.util.Date;

public class Integracao {
	/**
	 * Every exposed field is a boxed or reference type, so any field missing from the JSON stays
	 * null after parsing rather than taking a numeric default.
	 */
	@Expose
	private Long id;

	@Expose
	private Long codigoVendaExterno;
	/**
	 * Not exposed, like hora and codigoEmpresa below. An expose-only Gson neither writes nor fills
	 * these fields, so callers must set them through the setters.
	 */
	private Date data;
	private Date hora;
	private Long codigoEmpresa;
	@Expose
	private Long codigoColaborador;
	@Expose
	private Long codigoGrupoEmpresa;
	@Expose
	private Long codigoCliente;
	/**
	 * Free text. Nothing in this class turns it into the enum held in modalidadeProduto, which is
	 * set on its own.
	 */
	@Expose
	private String descricaoCombustivel;
	@Expose
	private String nomeColaborador;
	@Expose
	private String emailColaborador;
	@Expose
	private String senhaColaborador;
	@Expose
	private String empresaIntegracao;
	@Expose
	private String nomeCliente;
	@Expose
	private String nomeGrupoDesconto;
	/**
	 * The amount fields are stored exactly as set. Nothing here derives valorVenda from quantidade
	 * and valorPorLitro, or keeps the discount values consistent with them.
	 */
	@Expose
	private BigDecimal valorPorLitroDesconto;
	@Expose
	private BigDecimal valorVendaDesconto;
	@Expose
	private BigDecimal valorDesconto;
	@Expose
	private BigDecimal valorPorLitro;
	@Expose
	private BigDecimal quantidade;
	@Expose
	private String email;
	@Expose
	private String telefone;
	@Expose
	private String imei;
	@Expose
	private String cpf;
	@Expose
	private BigDecimal valorVenda;
	
	/**
	 * Enum-typed and not exposed, so it never appears in expose-only JSON; descricaoCombustivel is
	 * the only fuel information that does.
	 */
	private EnumModalidadeProdutoServico modalidadeProduto;
	public Long getCodigoVendaExterno() {
		return codigoVendaExterno;
	}
	public void setCodigoVendaExterno(Long codigoVendaExterno) {
		this.codigoVendaExterno = codigoVendaExterno;
	}
	public Date getData() {
		return data;
	}
	public void setData(Date data) {
		this.data = data;
	}
	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}
	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}
	public Date getHora() {
		return hora;
	}
	public void setHora(Date hora) {
		this.hora = hora;
	}
	public String getNomeColaborador() {
		return nomeColaborador;
	}
	public void setNomeColaborador(String nomeColaborador) {
		this.nomeColaborador = nomeColaborador;
	}
	public Long getCodigoColaborador() {
		return codigoColaborador;
	}
	public void setCodigoColaborador(Long codigoColaborador) {
		this.codigoColaborador = codigoColaborador;
	}
	public String getEmpresaIntegracao() {
		return empresaIntegracao;
	}
	public void setEmpresaIntegracao(String empresaIntegracao) {
		this.empresaIntegracao = empresaIntegracao;
	}
	public BigDecimal getQuantidade() {
		return quantidade;
	}
	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}
	public BigDecimal getValorVenda() {
		return valorVenda;
	}
	public void setValorVenda(BigDecimal valorVenda) {
		this.valorVenda = valorVenda;
	}
	public BigDecimal getValorPorLitro() {
		return valorPorLitro;
	}
	public void setValorPorLitro(BigDecimal valorPorLitro) {
		this.valorPorLitro = valorPorLitro;
	}
	public Long getCodigoGrupoEmpresa() {
		return codigoGrupoEmpresa;
	}
	public void setCodigoGrupoEmpresa(Long codigoGrupoEmpresa) {
		this.codigoGrupoEmpresa = codigoGrupoEmpresa;
	}
	public String getEmailColaborador() {
		return emailColaborador;
	}
	public void setEmailColaborador(String emailColaborador) {
		this.emailColaborador = emailColaborador;
	}
	public EnumModalidadeProdutoServico getModalidadeProduto() {
		return modalidadeProduto;
	}
	public void setModalidadeProduto(EnumModalidadeProdutoServico modalidadeProduto) {
		this.modalidadeProduto = modalidadeProduto;
	}
	public String getDescricaoCombustivel() {
		return descricaoCombustivel;
	}
	public void setDescricaoCombustivel(String descricaoCombustivel) {
		this.descricaoCombustivel = descricaoCombustivel;
	}
	public String getSenhaColaborador() {
		return senhaColaborador;
	}
	public void setSenhaColaborador(String senhaColaborador) {
		this.senhaColaborador = senhaColaborador;
	}
	public BigDecimal getValorPorLitroDesconto() {
		return valorPorLitroDesconto;
	}
	public void setValorPorLitroDesconto(BigDecimal valorPorLitroDesconto) {
		this.valorPorLitroDesconto = valorPorLitroDesconto;
	}
	public BigDecimal getValorVendaDesconto() {
		return valorVendaDesconto;
	}
	public void setValorVendaDesconto(BigDecimal valorVendaDesconto) {
		this.valorVendaDesconto = valorVendaDesconto;
	}
	public String getNomeCliente() {
		return nomeCliente;
	}
	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}
	public Long getCodigoCliente() {
		return codigoCliente;
	}
	public void setCodigoCliente(Long codigoCliente) {
		this.codigoCliente = codigoCliente;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getCodigoEmpresa() {
		return codigoEmpresa;
	}
	public void setCodigoEmpresa(Long codigoEmpresa) {
		this.codigoEmpresa = codigoEmpresa;
	}
	public String getNomeGrupoDesconto() {
		return nomeGrupoDesconto;
	}
	public void setNomeGrupoDesconto(String nomeGrupoDesconto) {
		this.nomeGrupoDesconto = nomeGrupoDesconto;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getTelefone() {
		return telefone;
	}
	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getCpf() {
		return cpf;
	}
	public void setCpf(String cpf) {
		this.cpf = cpf;
	}
}
