-- vwall: the SDK tables and functions that I_WallImpl's SQL names, in their plainest form
create sequence seq_obj;

create table _objs (
	obj int default nextval('seq_obj') primary key,
	otype text not null,
	subtype text not null,
	name text,
	description text,
	deleted int default 0
);

create table _obj_attr (
	obj int references _objs,
	attr text,
	val text,
	primary key (obj, attr)
);

-- a user's permission string on an object: credentials such as M, m, r
create table _obj_perm (
	userid int,
	obj int references _objs,
	permission text not null,
	primary key (userid, obj)
);

create function currval_seq_obj() returns bigint as $$
	select currval('seq_obj')
$$ language sql;

create function getObject(_user int, _obj int) returns table (permission text) as $$
	select p.permission from _obj_perm p where p.userid = _user and p.obj = _obj
$$ language sql;

-- the user's objects of a type; _parent is not used: objects have no parent here
create function getObjects(_user int, _parent int, _otype text, _subtype text) returns table (obj int, permission text) as $$
	select o.obj, p.permission from _objs o inner join _obj_perm p on p.obj = o.obj
	where p.userid = _user and o.otype = _otype and o.subtype = _subtype and o.deleted = 0
	order by o.obj
$$ language sql;
