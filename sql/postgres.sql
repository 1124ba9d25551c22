-- Tables and columns of the ERP's PostgreSQL database that the price update reads.
CREATE TABLE empresa (
    grid INTEGER PRIMARY KEY,
    cpf VARCHAR(18),
    nome VARCHAR(100),
    nome_reduzido VARCHAR(60)
);

CREATE TABLE produto (
    grid INTEGER PRIMARY KEY,
    codigo INTEGER,
    nome VARCHAR(100),
    tipo CHAR(1),
    preco_unit NUMERIC(12, 4)
);

CREATE TABLE produto_empresa (
    produto INTEGER REFERENCES produto (grid),
    empresa INTEGER REFERENCES empresa (grid),
    preco_custo NUMERIC(12, 4),
    preco_unit NUMERIC(12, 4),
    custo_medio NUMERIC(12, 4)
);
