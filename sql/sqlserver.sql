-- Tables and columns of the station's SQL Server database that the sales sync reads and writes.
CREATE TABLE [Funcionários] (
    [Código] INT NOT NULL PRIMARY KEY,
    [Nome] NVARCHAR(100),
    [Email] NVARCHAR(100),
    [PAValidacao] NVARCHAR(50)
);

CREATE TABLE [Produtos] (
    [Código] INT NOT NULL PRIMARY KEY,
    [IDANP] NVARCHAR(20)
);

CREATE TABLE [Tanques] (
    [Código] INT NOT NULL PRIMARY KEY,
    [Descrição] NVARCHAR(100),
    [GTIN] NVARCHAR(50),
    [IDCombustivel] INT
);

CREATE TABLE [Bombas] (
    [Código] INT NOT NULL PRIMARY KEY,
    [Tanque] INT
);

CREATE TABLE [Movimentações em Vendas - Automação] (
    [Código] INT NOT NULL PRIMARY KEY,
    [Qtde] DECIMAL(18, 3),
    [Data_Movimento] DATETIME,
    [ValorPorLitro] DECIMAL(18, 4),
    [ValorTotalDaVenda] DECIMAL(18, 2),
    [IDFuncionario] INT,
    [Bomba] INT,
    [IsUtilizado] BIT NOT NULL DEFAULT 0,
    [PASincronizado] BIT,
    [PAValorLitroAnterior] DECIMAL(18, 2),
    [PAValorVendaAnterior] DECIMAL(18, 2),
    [PACodigoCliente] NVARCHAR(20),
    [PANomeCliente] NVARCHAR(100),
    [PACpf] NVARCHAR(20),
    [PATelefone] NVARCHAR(20),
    [PAGrupo] NVARCHAR(60),
    [PAImei] NVARCHAR(30),
    [PAEmail] NVARCHAR(100)
);
