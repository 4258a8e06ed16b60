-- the SDK replacement's sessions (sign-in is not rebuilt), and the data the example and the tests share:
-- an operator (user 1) and a viewer (user 2), a 2x2 wall 100 and its monitors 101..104
create table _sessions (
	sid text primary key,
	userid int not null
);
insert into _sessions values ('operator-sid', 1), ('viewer-sid', 2);

insert into _objs (obj, otype, subtype, name, description) values
	(100, 'D', 'W', 'Main wall', 'Control room'),
	(101, 'D', 'M', 'Monitor 1', ''), (102, 'D', 'M', 'Monitor 2', ''),
	(103, 'D', 'M', 'Monitor 3', ''), (104, 'D', 'M', 'Monitor 4', '');
alter sequence seq_obj restart with 1001;

insert into _obj_attr (obj, attr, val) values
	(100, 'OBJID', '100'), (100, 'NAME', 'Main wall'), (100, 'LOCATION', 'Control room'),
	(100, 'WALLH', '2'), (100, 'WALLW', '2'), (100, 'XML_CONF', '0,0,101;0,1,102;1,0,103;1,1,104;'),
	(101, 'CELL_PRIORITY_MAP', ''), (102, 'CELL_PRIORITY_MAP', ''),
	(103, 'CELL_PRIORITY_MAP', ''), (104, 'CELL_PRIORITY_MAP', '');

insert into _obj_perm (userid, obj, permission) values
	(1, 100, 'Mmr'), (1, 101, 'M'), (1, 102, 'M'), (1, 103, 'M'), (1, 104, 'M'),
	(2, 100, 'r');
